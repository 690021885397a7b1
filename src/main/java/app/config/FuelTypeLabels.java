/*
 * Maps fuel-type codes 211 to 215 to fixed Persian display labels. Any other code, including zero
 * or a negative number, returns an empty string.
 */
package app.config;

public class FuelTypeLabels {
    public String getLabel(int key){
        String label = "";
        if (key == 211) {
            label = "بنزینی";
        } else if (key == 212) {
            label = "دوگانه سوز";
        } else if (key == 213) {
            label = "هیبریدی";
        } else if (key == 214) {
            label = "دیزلی";
        } else if (key == 215) {
            label = "الکتریکی";
        }
        return label;
    }
}
