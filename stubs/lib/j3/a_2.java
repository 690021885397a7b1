package j3;

import k3.b_2;

/**
 * Part of the page indicator stand-in (com.rd.PageIndicatorView; the library is served by no
 * registry), written from the calls of the first commit's com.rd.a_2: changes the selection in
 * the state and hands the new value to the listener.
 */
public class a_2 {

    private q3.a_2 state;
    private b_2.a_2 listener;

    public a_2(q3.a_2 state, b_2.a_2 listener) {
        this.state = state;
        this.listener = listener;
    }

    public void a(int position) {
        state.b = position;
        listener.a(new l3.a_2(position));
    }
}
