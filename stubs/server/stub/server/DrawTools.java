/*
 * Stand-in for the app's backend, written for this build (see BackendStub): the draw tools: prize shortcuts, dreams, keyword counts and the filter history.
 */
package stub.server;

import java.util.Map;

final class DrawTools extends Part {
    DrawTools(BackendStub stub) {
        super(stub);
    }

    @Override
    Object handle(String path, Map<String, Object> q, String me) {
        switch (path) {
            default:
                return null;
        }
    }
}
