package pw.zalvitix.xftec.act.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import pw.zalvitix.xftec.AppTestCase;
import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.MainAct;

/** The repair service, price lists and addresses (jobs G1-G10, C9). */
public class RepairTest extends AppTestCase {

	@Test
	public void findWorkers() {
		MainAct main = startLoggedIn();
		WorkerListAct.show(main);
		WorkerListAct list = next(main, WorkerListAct.class);
		ListView lv = (ListView) list.findViewById(R.id.worker_list_lv);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		assertEquals(5, lv.getAdapter().getCount());
	}
}
