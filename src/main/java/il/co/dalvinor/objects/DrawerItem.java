/*
 * Holds one menu entry: an id, a type, a name and an icon. Optionally it also holds a list of
 * child entries, expand and minimize icons, and a flag for whether its children are currently
 * shown. Items nest through child_list to form a tree, and all state is plain fields changed
 * through setters.
 */
package il.co.dalvinor.objects;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class DrawerItem {

    /**
     * type and id are plain ints whose meaning is set by the callers that build the items.
     */
    private int type, id;
    private String name;
    private Drawable image, expand_image, minimize_image;
    private ArrayList<DrawerItem> child_list;
    /**
     * Both flags start false; only the full constructor sets has_children.
     */
    private boolean has_children, is_expanded_to_view_child = false;

    /**
     * Builds a leaf: child_list and the expand and minimize icons stay null, and has_children
     * stays false.
     */
    public DrawerItem(int id, int type, String name, Drawable image) {

        this.id = id;
        this.type = type;
        this.name = name;
        this.image = image;

    }

    /**
     * has_children is stored independently of child_list, so callers must keep the two consistent.
     * The list is kept by reference, not copied.
     */
    public DrawerItem(int id,
                      int type,
                      boolean has_children,
                      String name,
                      Drawable image,
                      Drawable expand_image,
                      Drawable minimize_image,
                      ArrayList<DrawerItem> child_list) {

        this.id = id;
        this.type = type;
        this.name = name;
        this.image = image;
        this.has_children = has_children;
        this.child_list = child_list;
        this.expand_image = expand_image;
        this.minimize_image = minimize_image;

    }

    public Drawable getMinimize_image() {
        return minimize_image;
    }

    public void setMinimize_image(Drawable minimize_image) {
        this.minimize_image = minimize_image;
    }

    public Drawable getExpand_image() {
        return expand_image;
    }

    public void setExpand_image(Drawable expand_image) {
        this.expand_image = expand_image;
    }

    public boolean getHas_children() {
        return has_children;
    }

    public void setHas_children(boolean has_children) {
        this.has_children = has_children;
    }

    public boolean get_is_expanded_to_view_child() {
        return is_expanded_to_view_child;
    }

    /**
     * Nothing here checks has_children, so a leaf can also be marked expanded.
     */
    public void set_is_expanded_to_view_child(boolean is_expanded_to_view_child) {
        this.is_expanded_to_view_child = is_expanded_to_view_child;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the stored list itself, so changes made through it change this item's children.
     */
    public ArrayList<DrawerItem> getChild_list() {
        return child_list;
    }

    public void setChild_list(ArrayList<DrawerItem> child_list) {
        this.child_list = child_list;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }
}
