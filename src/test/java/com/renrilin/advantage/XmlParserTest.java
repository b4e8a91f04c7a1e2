/*
 * Checks that XmlParser.getXmlString finds a tag that sits at the very first byte and returns its
 * text.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlParserTest {

    @Test
    public void aTagAtTheVeryStartOfTheDataIsRead() throws Exception {
        byte[] versions = "<waca>9.31</waca><android>3.291</android>".getBytes();
        assertEquals("9.31", XmlParser.getXmlString(versions, "waca".getBytes()));
    }
}
