package app.ad.listing;

/**
 * A plain data holder with no parsing of its own.
 */
public class Attachment
{
    public String title;
    public String url;
    public long createdAt;
}
