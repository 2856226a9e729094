/*
 * Sorts images by intName in descending order; for example 7 sorts before 3, and equal values
 * compare as 0.
 */
package com.zalvevia.diygallery;

import java.util.Comparator;

public class ImageOrderComparator implements Comparator<ImageItemInfo> {

    @Override
    public int compare(ImageItemInfo lhs, ImageItemInfo rhs) {
	return lhs.intName > rhs.intName ? -1 : lhs.intName < rhs.intName ? 1 : 0;
    }

}
