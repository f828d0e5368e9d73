/*
 * Stand-in for the app's backend, written for this build (see BackendStub): the paths of one part of
 * the app, answered from the requests and the state that BackendStub holds for all parts.
 */
package stub.server;

import java.util.List;
import java.util.Map;

abstract class Part {
    final BackendStub stub;

    Part(BackendStub stub) {
        this.stub = stub;
    }

    /** The answer to a JSON request for path (me: the session's user or null), or null for a path of another part. */
    abstract Object handle(String path, Map<String, Object> q, String me);

    /** The answer to a multipart form (imgs: its files as stored), or null for a path of another part. */
    Object form(String path, Map<String, Object> q, String me, List<Object> imgs) {
        return null;
    }

    /** Called after the stand-in draws a new issue (BackendStub.draw). */
    void drawn(Map<String, Object> draw) {
    }
}
