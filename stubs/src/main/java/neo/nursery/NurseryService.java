// Stand-in for the content engine's API: a component the bus starts after setting its properties.
package neo.nursery;

public interface NurseryService {
    void doStartService() throws Exception;

    void doStopService();
}
