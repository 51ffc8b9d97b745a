/*
 * Checks that the LaJout applet, started through the harness with no extra argument, builds layer
 * 0 from what the server sends, and that the server's FSM status shows in that layer's title. The
 * first test checks the title and menu texts against the language strings and compares the device
 * count and names with the UIDDISP and NOMEDISP parameters. The second writes the state folder's
 * fsm file before and after start and checks that the title follows it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenuBar;
import org.junit.Test;

public class StartTest extends LaJoutHarness {

    @Test
    public void layerZeroShowsWithTheServersTextsAndDevices() throws Exception {
        start("");
        LaJout.Piano p = layer(0);
        assertEquals("File", applet.langStrings[41]);
        assertEquals(applet.langStrings[45] + " 0 " + applet.langStrings[46], p.getTitle());
        List<String> menus = new ArrayList<>();
        JMenuBar mb = p.getJMenuBar();
        for (int i = 0; i < mb.getMenuCount(); i++) menus.add(mb.getMenu(i).getText());
        assertTrue(menus.toString(), menus.contains("File"));
        assertTrue(menus.toString(), menus.contains(applet.langStrings[40]));
        int devices = 0;
        while (params.containsKey("UIDDISP-" + devices)) devices++;
        assertTrue(devices >= 3);
        assertEquals(devices, applet.devDatanr);
        // nomeDisp_orig carries four leading characters before the parameter's name, so only the
        // rest is compared.
        assertEquals(params.get("NOMEDISP-2"), applet.devData[2].nomeDisp_orig.substring(4));
    }

    @Test
    public void fsmStatusFromTheServerReachesTheTitles() throws Exception {
        startServer();
        // The file is written before start so that the very first title already ends with the FSM
        // mark.
        try (FileWriter w = new FileWriter(new File(state, "fsm"))) { w.write("1"); }
        start("");
        String on = " " + applet.langStrings[226];
        assertTrue(layer(0).getTitle(), layer(0).getTitle().endsWith(on));
        try (FileWriter w = new FileWriter(new File(state, "fsm"))) { w.write("0"); }
        // The title changes later, not at once, so this polls until the mark is gone instead of
        // asserting straight away.
        waitFor(() -> !layer(0).getTitle().endsWith(on), "the FSM mark to go");
        assertEquals(applet.langStrings[45] + " 0 " + applet.langStrings[46], layer(0).getTitle());
    }
}
