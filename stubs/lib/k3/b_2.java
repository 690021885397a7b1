package k3;

/**
 * Part of the page indicator stand-in (com.rd.PageIndicatorView; the library is served by no
 * registry), written from the calls of the first commit's com.rd.a_2: holds the listener that is
 * handed each new indicator value.
 */
public class b_2 {

    public interface a_2 {
        void a(l3.a_2 value);
    }
}
