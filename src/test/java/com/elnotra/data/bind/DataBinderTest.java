/*
 * Checks DataBinder in both directions. XML is read into the gateway event, hub and site classes,
 * and XML that toXML writes reads back with the same fields. JSON writes long values as strings
 * and reads back, including when the object is wrapped under an outer key. The rules classes are
 * written and read in their own namespace. Each test encodes with toXML or toJSON, asserts on
 * substrings of the resulting text, then decodes that text again and compares fields.
 */
package com.elnotra.data.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnotra.data.Events;
import com.elnotra.data.Ihubs;
import com.elnotra.data.Site;
import com.elnotra.data.TemperatureUnit;
import com.elnotra.techdev.rules.core.data.Rule;
import com.elnotra.techdev.rules.core.data.Rules;
import com.elnotra.ui.rest.nga.data.Update;
import com.elnotra.ui.rest.nga.data.Updates;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

public class DataBinderTest {

    /**
     * Wraps literal XML as a UTF-8 stream for valueOfXML.
     */
    private static InputStream in(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void gatewayXmlReadsAttributesElementsTextAndLists() throws Exception {
        // The two events use different shapes, attributes on the first and child elements on the
        // second, so the binder must read fields from either form.
        Events events = DataBinder.valueOfXML(in("<events ts=\"50\" count=\"2\">"
                + "<event href=\"/rest/icontrol/nw/1/instances/3\" mediaType=\"gateway/connected\" ts=\"40\" value=\"Connected\"/>"
                + "<event><mediaType>comm-path/idx</mediaType><ts>45</ts><value>Primary</value></event></events>"), Events.class);
        assertEquals(Long.valueOf(50), events.getTs());
        assertEquals(2, events.getEvent().size());
        assertEquals("gateway/connected", events.getEvent().get(0).getMediaType());
        assertEquals(40, events.getEvent().get(0).getTs());
        assertEquals("Primary", events.getEvent().get(1).getValue());

        // Element text such as NW1 is read as the item's value.
        Ihubs ihubs = DataBinder.valueOfXML(in("<ihubs><ihub>NW1</ihub></ihubs>"), Ihubs.class);
        assertEquals("NW1", ihubs.getIhub().get(0).getValue());

        Site site = DataBinder.valueOfXML(in("<site id=\"7\"><profile><setting><locale>fr_CA</locale>"
                + "<temperatureUnit>C</temperatureUnit></setting></profile></site>"), Site.class);
        assertEquals("fr_CA", site.getProfile().getSetting().getLocale());
        // The text "C" maps to the TemperatureUnit constant C.
        assertEquals(TemperatureUnit.C, site.getProfile().getSetting().getTemperatureUnit());

        // What toXML writes reads back the same
        String xml = DataBinder.toXML(events);
        // count must be written as an attribute of the root element.
        assertTrue(xml, xml.contains("<events count=\"2\""));
        Events back = DataBinder.valueOfXML(in(xml), Events.class);
        assertEquals("/rest/icontrol/nw/1/instances/3", back.getEvent().get(0).getHref());
        assertEquals(45, back.getEvent().get(1).getTs());
    }

    @Test
    public void jsonWritesFieldsWithLongsAsStringsAndReadsBack() throws Exception {
        Updates updates = new Updates();
        updates.setTs(1470365024809L);
        Update update = new Update();
        update.setType("update");
        update.setTs(1470365024800L);
        update.setData(new Update.Data());
        updates.getUpdate().add(update);
        String json = DataBinder.toJSON(updates);
        // Long timestamps appear quoted, so 1470365024809 is written as "1470365024809", and each
        // update writes ts before type.
        assertTrue(json, json.contains("\"ts\":\"1470365024809\""));
        assertTrue(json, json.contains("\"update\":[{\"ts\":\"1470365024800\",\"type\":\"update\""));
        // The output must not contain the word client, since no value of that name was set.
        assertFalse(json, json.contains("client"));

        Updates back = DataBinder.valueOfJSON(new StringReader(json), Updates.class);
        assertEquals(1470365024809L, back.getTs());
        assertEquals("update", back.getUpdate().get(0).getType());
        // Reading also accepts the same object wrapped under an "updates" key.
        Updates wrapped = DataBinder.valueOfJSON(new StringReader("{\"updates\":" + json + "}"), Updates.class);
        assertEquals(1470365024800L, wrapped.getUpdate().get(0).getTs());
    }

    @Test
    public void rulesGoThroughJaxbInTheRulesCoreNamespace() throws Exception {
        Rules rules = new Rules();
        Rule rule = new Rule();
        rule.setId("12");
        rule.setDescription("QR_sensorTripAlert");
        rules.getRule().add(rule);
        String xml = DataBinder.toXML(rules);
        // The rules must be written in a namespace whose URI is rules-core, with a prefixed rule
        // element that carries description as an attribute.
        assertTrue(xml, xml.contains("=\"rules-core\"") && xml.contains(":rule description="));
        Rules back = DataBinder.valueOfXML(in(xml), Rules.class);
        assertEquals("QR_sensorTripAlert", back.getRule().get(0).getDescription());
        // isSerializable is true for the rules object and false for a plain String.
        assertTrue(DataBinder.isSerializable(rules));
        assertFalse(DataBinder.isSerializable("text"));
        // decapitalize leaves an all-caps name such as URL unchanged.
        assertEquals("URL", DataBinder.decapitalize("URL"));
    }
}
