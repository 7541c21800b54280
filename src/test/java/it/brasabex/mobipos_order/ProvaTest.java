package it.brasabex.mobipos_order;

import static org.junit.Assert.*;
import android.app.Activity;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.io.File;
import stubs.pos.PosServerStub;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ProvaTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @Test public void prova() throws Exception {
        PosServerStub s = AppHarness.avviaServer(tmp.newFile("log"));
        try {
            AppHarness.installa(); AppHarness.concedi(); AppHarness.attiva();
            Activity sale = AppHarness.accedi("1234");
            System.out.println("PORTA " + AppHarness.PORTA); System.out.println("SCREEN " + sale.getClass().getSimpleName());
            System.out.print(AppHarness.testi(sale.getWindow().getDecorView()));
            AppHarness.tocca(sale, "TERRAZZA", "TERRAZZA 2");
            Activity t = AppHarness.prossima();
            System.out.println("SCREEN " + t.getClass().getSimpleName());
            System.out.print(AppHarness.testi(t.getWindow().getDecorView()));
            AppHarness.screenshot(sale.getWindow().getDecorView(), new File("/tmp/sale.png"));
            AppHarness.clicca(AppHarness.cerca(t.getWindow().getDecorView(), "SPAGHETTI"));
            AppHarness.clicca(AppHarness.cerca(t.getWindow().getDecorView(), "LASAGNE"));
            AppHarness.screenshot(t.getWindow().getDecorView(), new File("/tmp/tavolo.png"));
        } finally { s.stop(); }
    }
}
