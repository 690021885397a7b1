/*
 * Maps transmission codes 201 and 202 to Persian labels, else returns an empty string.
 */
package app.config;

public class TransmissionLabels {
    public String getLabel(int key){
        String label = "";
        if (key == 201) {
            label = "دنده اتومات";
        } else if (key == 202) {
            label = "دنده دستی";
        }
        return label;
    }
}
