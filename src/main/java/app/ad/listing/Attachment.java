/*
 * Holds a message, its detail text and a numeric id, with no behavior.
 */
package app.ad.listing;

public class Attachment
{
    public String message;
    public String detail;
    public long id;
}
