package push.cooling;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cooling windows that refuse subscribe and unsubscribe requests with 10083/10084. */
@RunWith(RobolectricTestRunner.class)
public class CoolingManagerImplTest {

    @Test
    public void packageWindowRefusesItsOwnDirectionAndTopicsMarketWindowRefusesAll() throws Exception {
        CoolingManager cooling = new CoolingManagerImpl();
        cooling.coolAppSub("com.example.a", 60_000);
        Thread.sleep(5);

        assertEquals(10084, cooling.getCoolingState("com.example.a", "app/1", true));
        assertEquals(0, cooling.getCoolingState("com.example.a", "app/1", false));
        assertEquals(0, cooling.getCoolingState("com.example.a", "tag/x", true));
        assertEquals(0, cooling.getCoolingState("com.example.b", "app/2", true));

        cooling.coolMarketSub(60_000);
        Thread.sleep(5);
        assertEquals(10083, cooling.getCoolingState("com.example.b", "ali/y", true));
        assertEquals(0, cooling.getCoolingState("com.example.b", "ali/y", false));
    }
}
