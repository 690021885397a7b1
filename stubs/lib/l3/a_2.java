package l3;

/**
 * Part of the page indicator stand-in (com.rd.PageIndicatorView; the library is served by no
 * registry), written from the calls of the first commit's com.rd.a_2: an indicator value, the
 * position of the dot shown as selected.
 */
public class a_2 {

    public final int a;

    public a_2(int a) {
        this.a = a;
    }
}
