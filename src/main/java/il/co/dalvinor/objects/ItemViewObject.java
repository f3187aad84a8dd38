package il.co.dalvinor.objects;

/**
 * One view mode of the items catalog: its numeric code (Constants.*_NUMBER) and its display name.
 */
public class ItemViewObject {

    private int id;
    private String name;

    /**
     * Both values are fixed here. The class has no setters.
     */
    public ItemViewObject(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
