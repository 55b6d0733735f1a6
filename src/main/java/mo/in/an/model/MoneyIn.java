package mo.in.an.model;

/**
 * An income record as another install uploaded it (data/<uid>/<device>/in). Every value is the
 * text the export wrote, with "noMemo" and "noPhoto" for a missing memo or picture.
 */
public class MoneyIn {

    public String uid;

    public String category;

    public String income;

    public String memo;

    public String date;

    public String picture;
}
