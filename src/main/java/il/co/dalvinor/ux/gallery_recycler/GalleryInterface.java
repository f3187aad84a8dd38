/*
 * Contract for layout managers that choose fling and snap target positions.
 */
package il.co.dalvinor.ux.gallery_recycler;

public interface GalleryInterface {

	public int getPositionForVelocity(int velocityX, int velocityY);

	public int getFixScrollPos();
}
