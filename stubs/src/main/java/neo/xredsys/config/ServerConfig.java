// Stand-in for the content engine's API: the server's configuration, handed to new publications.
package neo.xredsys.config;

public class ServerConfig {
}
