// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): the test card presented to the reader, read from a
// small JSON file named by the system property wpos.card (a file path, or NAME for the resource cards/NAME.json).
package com.wiseasy.emvprocess;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TestCard {
    static final String SETTING = "wpos.card";

    @SerializedName("interface")
    String iface; // chip | contactless | stripe
    String pan, track1, track2, amexOutcome, endCode; // endCode: hex the read ends with before going online
    Map<String, String> tags = new LinkedHashMap<>();
    List<App> apps = new ArrayList<>();
    Pin pin; // absent: no PIN asked
    boolean declinesApproval; // the card declines after the host approved (second GENERATE AC)

    static final class App {
        String label, aid;
    }

    static final class Pin {
        int digits = 4, result, wrong, tries = 3; // result: 0 entered, -4 cancel, -5 timeout, -11 bypass
    }

    /** The entry-mode bit of readCard that lets the reader see this card. */
    int entryBit() {
        return "chip".equals(iface) ? 256 : "contactless".equals(iface) ? 512 : "stripe".equals(iface) ? 1024 : 0;
    }

    /** The first byte readCard writes for this card. */
    byte detected() {
        return (byte) ("chip".equals(iface) ? 5 : "contactless".equals(iface) ? 7 : 0);
    }

    /** The card the setting presents now, or null when none is. */
    static TestCard presented() {
        String name = System.getProperty(SETTING);
        if (name == null || name.isEmpty()) return null;
        try {
            InputStream in = new File(name).isFile() ? new FileInputStream(name)
                    : TestCard.class.getResourceAsStream("/cards/" + name + ".json");
            if (in == null) throw new FileNotFoundException("test card " + name);
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(r, TestCard.class);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
