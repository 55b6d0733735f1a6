package mo.in.an.model;

/**
 * An expense record as another install uploaded it (data/<uid>/<device>/out). Every value is the
 * text the export wrote, with "noMemo" and "noPhoto" for a missing memo or picture.
 */
public class MoneyOut {

    public String uid;

    public String category;

    public String expense;

    public String memo;

    public String date;

    public String picture;
}
