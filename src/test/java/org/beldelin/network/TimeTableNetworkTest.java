/*
 * Checks that a TimeTableNetwork written with Java serialization and read back still finds its
 * line by ID.
 */
package org.beldelin.network;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.beldelin.network.data.Line;
import org.junit.jupiter.api.Test;

public class TimeTableNetworkTest {

    @Test
    public void linesSurviveSerialization() throws Exception {
        TimeTableNetwork net = new TimeTableNetwork("TC", 5);
        net.addLigne(new Line("L1", "L1"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(net);
        }
        // The copy is a separate object, so the lookup needs the lines written with the network.
        TimeTableNetwork copy = (TimeTableNetwork)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("L1", copy.getLigne("L1").getId());
    }
}
