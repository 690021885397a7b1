package com.rd;

import k3.b_2;

/**
 * The listener callback stores the value in a, then notifies c when c is set.
 */
public class a_2 implements b_2.a_2 {

    private a_3 c;
    private o3.a_2 a;
    private j3.a_2 b;

    a_2(a_3 c) {
        this.c = c;
        this.a = new o3.a_2();
        // b is built from the object returned by a.b(), so a must be created first.
        this.b = new j3.a_2(a.b(), this);
    }

    @Override
    public void a(l3.a_2 value) {
        a.g(value);

        if (c != null) {
            c.d();
        }
    }

    public j3.a_2 b() {
        return b;
    }

    public o3.a_2 c() {
        return a;
    }

    public q3.a_2 d() {
        return a.b();
    }

    interface a_3 {
        void d();
    }
}
