/*
 * Builds the set of tones a chime controller offers, fetches it from the partner server once per
 * UI state and then answers later calls from memory. getInstance first returns any ChimeTone
 * already stored on the state. Otherwise it takes the first chime item, finds its instance, GETs
 * that instance's tone list and stores the result on the state. Every failure returns an empty
 * ChimeTone that is not stored, so the next call tries the fetch again.
 */
package com.elnotra.ui.rest.nga.chime;

import com.elnotra.rest.framework.RestClient;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.Tone;
import com.elnotra.ui.rest.nga.data.v501.Tones;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChimeTone {

    private static final String CHIME_TAG_LOWERCASE = "chime";
    private static final Logger log = LoggerFactory.getLogger(ChimeTone.class);

    // use Hashmap for quick look up to check if this tone id is in the list
    private Map<String, Tone> toneMap = new HashMap<>();
    /**
     * Holds the same tones as the map's values, ordered by numeric id; getTones returns this list
     * directly.
     */
    private List<Tone> sortedToneList = new ArrayList<>();

    private ChimeTone() {}

    private ChimeTone(List<Tone> toneList) {
        for (Tone tone : toneList) {
            // Null tones and null or empty ids are dropped; a repeated id keeps the last tone
            // seen, because put replaces the earlier entry.
            if (tone != null && tone.getId() != null && !tone.getId().isEmpty()) {
                // put all tone instance in a Hashmap for quick lookup
                toneMap.put(tone.getId(), tone);
            }
        }

        // convert it back to a list and sort it
        sortedToneList = new ArrayList<>(toneMap.values());
        // Ids compare as integers, so "2" sorts before "10". A non-numeric id makes
        // Integer.valueOf throw, and getInstance's catch turns that into an empty ChimeTone.
        Collections.sort(sortedToneList, (t1, t2) -> Integer.valueOf(t1.getId()).compareTo(Integer.valueOf(t2.getId())));
    }

    public static ChimeTone getInstance(UIResource.UIState state) {

        // A tone list cached by an earlier successful fetch is returned without contacting the
        // server.
        ChimeTone tone = state.getChimeTone();
        if (tone != null) {
            return tone;
        }

        // find controller id
        ChimeItemList itemList = new ChimeItemList(state);
        if (itemList.isEmpty()) {
            return new ChimeTone();
        }

        ItemList.Item controllerChime;
        // Only the first chime item is treated as the controller.
        controllerChime = itemList.getChimeItems().get(0);
        Instance chimeInstance = Utilities.getInstanceByIndex(state.getInstances(), controllerChime.getIndex(), CHIME_TAG_LOWERCASE);
        if (chimeInstance == null) {
            return new ChimeTone();
        }

        ChimeTone controllerTone = null;
        String detailUrl = state.getPartner() + "/nw/" + state.getSession().getAttribute("networkid") + "/instances/"
                + chimeInstance.getIndex() + "/function/toneList/";
        try {
            RestClient.Response response = state.getServerRestClient().GET(detailUrl);
            // Any status other than 200 leaves controllerTone null, so an empty ChimeTone is
            // returned.
            if (response.getStatus() == 200) {
                Tones tones = RestClient.getObject(Tones.class, response);
                if (tones != null) {
                    tone = new ChimeTone(tones.getTone());
                    state.setChimeTone(tone);
                    controllerTone = tone;
                }
            }
        } catch (Exception ex) {
            log.error("Exception thrown while trying to get chime tones list", ex);
        }

        return (controllerTone != null) ? controllerTone : new ChimeTone();
    }

    /**
     * An unknown id gives an empty string rather than null.
     */
    public String getLabel(String toneId) {

        if (toneMap.containsKey(toneId)) {
            return toneMap.get(toneId).getName();
        } else {
            return "";
        }
    }

    public List<Tone> getTones() {

        return sortedToneList;
    }

    public boolean isToneValid(String toneId) {

        return toneMap.containsKey(toneId);
    }
}
