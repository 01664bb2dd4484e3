// Part of the back end stand-in (see BackendServer): one call's handler, registered with
// BackendServer.on(do, view, handler).
package stub.backend;

public interface Handler {
    Reply handle(Call call) throws Exception;
}
