/*
 * A read-only view of a feature; getAttributes returns the values in the order of
 * getAttributeNames.
 */
package org.beldelin.data.feature;

import com.vividsolutions.jts.geom.Geometry;
import java.util.List;

/**
 * A geometry with an id and attributes.
 */
public interface Feature {

    Object getId();

    Geometry getGeometry();

    List<String> getAttributeNames();

    List getAttributes();

    /**
     * @return the value of the attribute, null if the feature has no such attribute
     */
    Object getAttribute(String name);
}
