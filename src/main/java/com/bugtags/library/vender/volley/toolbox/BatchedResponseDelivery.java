/*
 * Runs on the loader's main-thread handler. It hands every waiting container of every finished
 * request its bitmap or error, then empties the batch.
 */
package com.bugtags.library.vender.volley.toolbox;

import java.util.Iterator;

// Delivers all batched responses to their listeners
class BatchedResponseDelivery implements Runnable {
	final ImageLoader imageLoader;

	BatchedResponseDelivery(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	@Override
	public void run() {
		Iterator<ImageLoader.BatchedImageRequest> batchIterator = this.imageLoader.batchedResponses.values().iterator();

		while (batchIterator.hasNext()) {
			ImageLoader.BatchedImageRequest batch = batchIterator.next();
			Iterator<ImageLoader.ImageContainer> containerIterator = batch.containers.iterator();

			while (containerIterator.hasNext()) {
				ImageLoader.ImageContainer container = containerIterator.next();
				if (container.listener != null) {
					// A request with an error delivers only the error. Otherwise each container
					// gets the shared bitmap and an onResponse call with isImmediate false,
					// following the immediate call made in get.
					if (batch.getError() == null) {
						container.bitmap = batch.responseBitmap;
						container.listener.onResponse(container, false);
					} else {
						container.listener.onErrorResponse(batch.getError());
					}
				}
			}
		}

		// Clearing the batch and batchRunnable lets the next finished request schedule a new run.
		this.imageLoader.batchedResponses.clear();
		this.imageLoader.batchRunnable = null;
	}
}
