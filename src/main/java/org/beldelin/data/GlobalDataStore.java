/*
 * Moves features between shapefiles and JTS geometries through H2GIS. Each call opens its own
 * in-memory H2 database, loads the H2GIS functions into it and works through a table T. Reading
 * imports the file with SHPREAD and turns each row into a DefaultFeature. Saving creates T with
 * column types taken from the first feature, inserts every feature and exports T with SHPWRITE.
 * SQL and WKB errors come out as IOException.
 */
package org.beldelin.data;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import org.beldelin.data.feature.DefaultFeature;
import org.beldelin.data.feature.Feature;
import org.h2gis.functions.factory.H2GISFunctions;

/**
 * Reads and writes shapefiles through H2GIS on an in-memory database.
 */
public class GlobalDataStore {

    /**
     * Reads a shapefile, one feature a record; a multi-geometry of one part is read as that part.
     * @param file the .shp file
     * @param idAttr the attribute giving the feature ids, null for the record numbers
     * @param attrNames the attributes to read, null for all
     */
    public static List<DefaultFeature> getFeatures(File file, String idAttr, Collection<String> attrNames) throws IOException {
        // The unnamed in-memory database lives only as long as this connection, so T never clashes
        // between calls and disappears after the try.
        try (Connection con = open()) {
            PreparedStatement st = con.prepareStatement("CALL SHPREAD(?, 'T')");
            st.setString(1, file.getPath());
            st.execute();
            // Ordered by PK so features come in record order; column 1 is taken as the record
            // number, column 2 as the geometry, and attributes start at column 3.
            ResultSet rs = con.createStatement().executeQuery("SELECT * FROM T ORDER BY PK");
            ResultSetMetaData md = rs.getMetaData();
            List<String> names = new ArrayList<>();
            // An empty attrNames keeps no attribute; the same names list is shared by every
            // feature read.
            for(int i = 3; i <= md.getColumnCount(); i++)
                if(attrNames == null || attrNames.contains(md.getColumnName(i)))
                    names.add(md.getColumnName(i));
            List<DefaultFeature> features = new ArrayList<>();
            while(rs.next()) {
                // The column holds an org.locationtech JTS geometry; a WKB round trip turns it
                // into the com.vividsolutions type the features use.
                Geometry g = new WKBReader().read(new org.locationtech.jts.io.WKBWriter().write((org.locationtech.jts.geom.Geometry)rs.getObject(2)));
                if(g instanceof GeometryCollection && g.getNumGeometries() == 1)
                    g = g.getGeometryN(0);
                List values = new ArrayList();
                for(String name : names)
                    values.add(rs.getObject(name));
                // The id column is read by name, even when it is not among the kept attributes.
                features.add(new DefaultFeature(idAttr == null ? rs.getObject(1) : rs.getObject(idAttr), g, names, values));
            }
            return features;
        } catch (SQLException | ParseException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Writes features as a shapefile, replacing it, with the attributes of the first one.
     */
    public static void saveFeatures(Collection<? extends Feature> features, File file) throws IOException {
        try (Connection con = open()) {
            // An empty collection gives a table with only the geometry column and a shapefile with
            // no records.
            List<String> names = features.isEmpty() ? Collections.emptyList() : features.iterator().next().getAttributeNames();
            StringBuilder create = new StringBuilder("CREATE TABLE T(THE_GEOM GEOMETRY"), insert = new StringBuilder("INSERT INTO T VALUES(ST_GeomFromWKB(?)");
            for(int i = 0; i < names.size(); i++) {
                Object v = features.iterator().next().getAttributes().get(i);
                // Integer or Long gives BIGINT, other numbers give DOUBLE, and anything else, null
                // included, gives VARCHAR; first values 12, 3.5 and "A" give BIGINT, DOUBLE and
                // VARCHAR. The quotes keep each name's case.
                create.append(", \"").append(names.get(i)).append("\" ").append(v instanceof Integer || v instanceof Long ? "BIGINT" : v instanceof Number ? "DOUBLE" : "VARCHAR");
                insert.append(", ?");
            }
            con.createStatement().execute(create + ")");
            PreparedStatement st = con.prepareStatement(insert + ")");
            for(Feature f : features) {
                st.setBytes(1, new WKBWriter().write(f.getGeometry()));
                for(int i = 0; i < names.size(); i++) {
                    // Values are taken by position, so each feature needs the first feature's
                    // attribute order; parameter 1 is the geometry, hence i + 2.
                    Object v = f.getAttributes().get(i);
                    st.setObject(i + 2, v instanceof Number || v == null ? v : v.toString());
                }
                st.execute();
            }
            st = con.prepareStatement("CALL SHPWRITE(?, 'T', 'UTF-8', true)");
            st.setString(1, file.getPath());
            st.execute();
        } catch (SQLException ex) {
            throw new IOException(ex);
        }
    }

    private static Connection open() throws SQLException {
        Connection con = DriverManager.getConnection("jdbc:h2:mem:");
        H2GISFunctions.load(con);
        return con;
    }
}
