// Stand-in for the content engine's API: the kind of service woken by the scheduler (only its type is used here).
package neo.services.schedule;

public interface AlarmListener {
}
