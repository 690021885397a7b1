package q3;

/**
 * Part of the page indicator stand-in (com.rd.PageIndicatorView; the library is served by no
 * registry), written from the calls of the first commit's com.rd.a_2: the indicator's state.
 */
public class a_2 {

    // number of dots
    public int a;
    // selected position
    public int b;
    // dot radius and gap between dots, px
    public int c;
    public int d;
    // colours of a dot and of the selected dot
    public int e = 0xFFBDBDBD;
    public int f = 0xFF1E88E5;
}
