/*
 * A single callback that an adapter calls with the tapped position.
 */
package com.pelvelin.imagesearch.InterFace;

/**
 * Reports a tapped adapter position; the detail header uses -1 for its image and -2 for
 * "related".
 */
public interface RecyclerClick {
    void onClick(int position);
}
