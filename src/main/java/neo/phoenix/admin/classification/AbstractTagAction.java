/*
 * Base for the tag admin actions: its constructor sets the backend from a global lookup, and the
 * setter can later replace it.
 */
package neo.phoenix.admin.classification;

import com.drasatia.classification.TaggingBackend;

import neo.nursery.GlobalBus;
import neo.phoenix.base.ActionBase;

public abstract class AbstractTagAction extends ActionBase {

	private TaggingBackend backend;

	public void setBackend(TaggingBackend backend) {
		this.backend = backend;
	}

	public TaggingBackend getBackend() {
		return backend;
	}

	protected AbstractTagAction() {
		setBackend((TaggingBackend) GlobalBus
				.lookupSafe("/com/drasatia/classification/database/DatabaseBackend"));
	}

	/**
	 * Looks only one level down: the direct cause's message, else the cause's toString, else an
	 * empty string when there is no cause.
	 */
	protected String addRootCauseMessage(Exception pCaught) {
		Throwable rootCause = pCaught.getCause();
		if (rootCause != null) {
			if (rootCause.getMessage() != null) {
				return rootCause.getMessage();
			} else {
				return rootCause.toString();
			}
		}
		return "";
	}
}
