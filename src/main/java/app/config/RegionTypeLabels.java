/*
 * Maps region-type codes 11 and 12 to Persian labels, else returns an empty string.
 */
package app.config;

public class RegionTypeLabels {
    public String getLabel(int key){
        String label = "";
        if (key == 11) {
            label = "ملی";
        } else if (key == 12) {
            label = "منطقه آزاد";
        }
        return label;
    }
}
