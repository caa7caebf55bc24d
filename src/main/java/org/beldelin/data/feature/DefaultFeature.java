/*
 * A Feature whose id and geometry are fixed, with attribute names and values held as two parallel
 * lists: the value at index i belongs to the name at index i. loadFeatures and saveFeatures pass
 * shapefile work to GlobalDataStore.
 */
package org.beldelin.data.feature;

import com.vividsolutions.jts.geom.Geometry;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import org.beldelin.data.GlobalDataStore;

/**
 * A feature holding its values in lists.
 */
public class DefaultFeature implements Feature {

    private final Object id;
    private final Geometry geometry;
    private List<String> attrNames;
    private List attributes;

    public DefaultFeature(Object id, Geometry geometry, List<String> attrNames, List attributes) {
        this.id = id;
        this.geometry = geometry;
        this.attrNames = attrNames;
        this.attributes = attributes;
    }

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public Geometry getGeometry() {
        return geometry;
    }

    @Override
    public List<String> getAttributeNames() {
        return attrNames;
    }

    @Override
    public List getAttributes() {
        return attributes;
    }

    @Override
    public Object getAttribute(String name) {
        int i = attrNames.indexOf(name);
        // A missing name and a stored null both give null.
        return i == -1 ? null : attributes.get(i);
    }

    /**
     * Sets the value of an attribute, adding it to this feature alone when it is new.
     */
    public void setAttribute(String name, Object value) {
        int i = attrNames.indexOf(name);
        // A new name copies both lists before appending. The names list may be shared by every
        // feature read from a file, and the lists may be unmodifiable empty ones, so the other
        // features keep their attributes.
        if(i == -1) {
            attrNames = new ArrayList<>(attrNames);
            attrNames.add(name);
            attributes = new ArrayList<>(attributes);
            attributes.add(value);
        } else
            attributes.set(i, value);
    }

    /**
     * Reads a shapefile, one feature a record, its id the record number.
     * @param file the .shp file
     * @param geometryOnly read no attribute
     */
    public static List<DefaultFeature> loadFeatures(File file, boolean geometryOnly) throws IOException {
        // An empty name collection keeps no attribute and null keeps them all; the ids are the
        // record numbers.
        return GlobalDataStore.getFeatures(file, null, geometryOnly ? Collections.emptyList() : null);
    }

    /**
     * Writes features as a shapefile, with the attributes of the first one.
     */
    public static void saveFeatures(Collection<? extends Feature> features, File file) throws IOException {
        GlobalDataStore.saveFeatures(features, file);
    }
}
