package com.bugtags.library.vender.volley.toolbox;

import java.util.Iterator;

// Delivers all batched responses to their listeners
class l implements Runnable {
	final i a_4;

	l(i imageLoader) {
		this.a_4 = imageLoader;
	}

	@Override
	public void run() {
		// Runs on the main-thread handler. Cache-hit containers carry a null listener and are
		// skipped.
		Iterator batchIterator = this.a_4.e.values().iterator();

		while (batchIterator.hasNext()) {
			i.a batch = (i.a) batchIterator.next();
			Iterator containerIterator = batch.e.iterator();

			while (containerIterator.hasNext()) {
				i.c container = (i.c) containerIterator.next();
				if (container.c != null) {
					if (batch.a() == null) {
						container.b = batch.c;
						container.c.a(container, false);
					} else {
						container.c.onErrorResponse(batch.a());
					}
				}
			}
		}

		// Clearing the batch and g lets the next finished request schedule a new run.
		this.a_4.e.clear();
		this.a_4.g = null;
	}
}
