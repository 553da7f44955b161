// Stand-in for the content engine's API: the base of filter services (only its type is used here).
package neo.xredsys.api.services;

import neo.nursery.AbstractNurseryService;

public abstract class FilterService extends AbstractNurseryService {
}
