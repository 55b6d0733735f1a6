package mo.in.an.model;

/**
 * An income or expense category as another install uploaded it (c_in / c_out).
 */
public class Category {

    public String category;
}
