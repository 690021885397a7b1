/*
 * Maps origin codes 751, 752 and 753 to fixed Persian labels; any other code yields an empty
 * string.
 */
package app.config;

public class OriginLabels {
    public String getLabel(int key){
        String label = "";
        if (key == 751) {
            label = "داخلی (ساخت یا مونتاژ)";
        } else if (key == 752) {
            label = "شرکتی";
        } else if (key == 753) {
            label = "وارداتی";
        }
        return label;
    }
}
