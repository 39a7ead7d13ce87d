/*
 * Builds a CSV profile in memory, writes it to an XML file with T2NProfileParser, and parses the
 * file back with a new parser. The test checks that the type, name, delimiter and fields survive
 * the round trip.
 */
package edu.cmu.casos.textToNetworkWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperCSVProfile;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperProfile;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperProfileType;
import edu.cmu.casos.textToNetworkWizard.gui.T2NProfileField;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Text to network: the input profile NetMapper reads is written and read back. */
public class T2NProfileParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void csvProfileRoundTrip() throws Exception {
        File file = new File(folder.getRoot(), "profile.xml");
        // The text field body with path post is expected back with the full name post.body, and
        // the empty author list must read back as an empty list.
        NetMapperProfile written = new NetMapperCSVProfile("|", "MyProfile", NetMapperProfileType.CSV,
                new T2NProfileField("id", null), Arrays.asList(new T2NProfileField("body", Arrays.asList("post"))),
                new ArrayList<T2NProfileField>(), new ArrayList<T2NProfileField>(), false, file);
        assertTrue(new T2NProfileParser().writeProfile(written));

        NetMapperProfile read = new T2NProfileParser().ParseProfile(file, true);
        assertEquals(NetMapperProfileType.CSV, read.getType());
        assertEquals("MyProfile", read.getName());
        assertEquals("|", read.getDelimiter());
        assertEquals("id", read.getOrigin().getFullName());
        assertEquals("post.body", read.getTextFields().iterator().next().getFullName());
        assertEquals(Collections.emptyList(), read.getAuthorFields());
    }
}
