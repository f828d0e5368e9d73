/*
 * Stand-in for the app's backend, written for this build (see BackendStub): cloud and smart rules, their favourites, and the strip charts with their statistics and uploads.
 */
package stub.server;

import java.util.Map;

final class Rules extends Part {
    Rules(BackendStub stub) {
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
