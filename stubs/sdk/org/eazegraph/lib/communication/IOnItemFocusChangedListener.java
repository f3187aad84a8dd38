// Stand-in for the EazeGraph focus listener (org.eazegraph.lib.communication.IOnItemFocusChangedListener).
package org.eazegraph.lib.communication;

public interface IOnItemFocusChangedListener {

    void onItemFocusChanged(int position);
}
