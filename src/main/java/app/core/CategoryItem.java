package app.core;

/** A row of CategoryAdapter2: a category name and whether it shows the lock icon (0 = no). */
public class CategoryItem {
    public String name;
    public int lockFlag;

    public CategoryItem(String name, int lockFlag) {
        this.name = name;
        this.lockFlag = lockFlag;
    }
}
