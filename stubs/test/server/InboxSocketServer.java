/*
 * Stand-in for the inbox's real-time server (the backend's socket.io service, which can't be had here), built on the served
 * socket.io-server package over Jetty 9.4 websockets (engine.io-server-jetty). It listens on 127.0.0.1 (free port) in front
 * of a StandInServer: websocket upgrades are the socket, every other request is handed on to the StandInServer, so one
 * "workmates.server" root (url()) serves both, as ConfigHelper gives the app one root. It accepts a connection whose auth
 * token is the given one (others are disconnected), records each event the app emits, acknowledges it with the answer set
 * for that event (else with the event's own payload), and lets a test emit the events InboxApp listens for.
 */
package server;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.JettyWebSocketHandler;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InboxSocketServer {
    public static class Emitted {
        public final String event;
        public final JSONObject data;

        Emitted(String event, JSONObject data) {
            this.event = event;
            this.data = data;
        }
    }

    private static final Set<String> RESTRICTED = Set.of("host", "connection", "content-length", "upgrade", "expect");
    private final StandInServer _http;
    private final String _token;
    private final Map<String, Object> _answers = new ConcurrentHashMap<>();
    private final List<Emitted> _emitted = new CopyOnWriteArrayList<>();
    private final List<SocketIoSocket> _sockets = new CopyOnWriteArrayList<>();
    private final HttpClient _client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private Server _server;

    public InboxSocketServer(StandInServer http, String token) {
        _http = http;
        _token = token;
    }

    /** The acknowledgement the app gets for this event (a JSONObject, a JSON string, a number...). */
    public InboxSocketServer answer(String event, Object ack) {
        _answers.put(event, ack);
        return this;
    }

    public String start() throws Exception {
        EngineIoServer engine = new EngineIoServer();
        SocketIoServer io = new SocketIoServer(engine);
        io.namespace("/").on("connection", args -> {
            SocketIoSocket socket = (SocketIoSocket) args[0];
            Object auth = socket.getConnectData();
            if (!(auth instanceof JSONObject) || !_token.equals(((JSONObject) auth).optString("token"))) {
                socket.disconnect(true);
                return;
            }
            socket.registerAllEventListener((name, data) -> {
                Object payload = data.length > 0 ? data[0] : null;
                _emitted.add(new Emitted(name, payload instanceof JSONObject ? (JSONObject) payload : null));
                if (data.length > 0 && data[data.length - 1] instanceof SocketIoSocket.ReceivedByLocalAcknowledgementCallback) {
                    ((SocketIoSocket.ReceivedByLocalAcknowledgementCallback) data[data.length - 1])
                            .sendAcknowledgement(_answers.getOrDefault(name, payload));
                }
            });
            socket.on("disconnect", a -> _sockets.remove(socket));
            _sockets.add(socket);
        });

        WebSocketHandler sockets = new WebSocketHandler() {
            @Override
            public void configure(WebSocketServletFactory factory) {
                factory.setCreator((request, response) -> new JettyWebSocketHandler(engine));
            }
        };
        sockets.setHandler(new AbstractHandler() {
            @Override
            public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response) throws IOException {
                base.setHandled(true);
                forward(request, response);
            }
        });
        _server = new Server(new InetSocketAddress("127.0.0.1", 0));
        _server.setHandler(sockets);
        _server.start();
        return url();
    }

    private void forward(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String query = request.getQueryString();
        HttpRequest.Builder to = HttpRequest.newBuilder(URI.create(_http.url() + request.getRequestURI().substring(1) + (query == null ? "" : "?" + query)))
                .method(request.getMethod(), HttpRequest.BodyPublishers.ofByteArray(request.getInputStream().readAllBytes()));
        for (String name : Collections.list(request.getHeaderNames())) {
            if (!RESTRICTED.contains(name.toLowerCase())) to.header(name, request.getHeader(name));
        }
        try {
            HttpResponse<byte[]> answer = _client.send(to.build(), HttpResponse.BodyHandlers.ofByteArray());
            response.setStatus(answer.statusCode());
            answer.headers().firstValue("Content-Type").ifPresent(response::setContentType);
            response.getOutputStream().write(answer.body());
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + ((ServerConnector) _server.getConnectors()[0]).getLocalPort() + "/";
    }

    public boolean connected() {
        return !_sockets.isEmpty();
    }

    /** Sends an event to every connected app, its payload given as JSON. */
    public void emit(String event, String json) throws JSONException {
        for (SocketIoSocket socket : _sockets) socket.send(event, new JSONObject(json));
    }

    /** The last event of this name that the app emitted, or null. */
    public Emitted last(String event) {
        for (int i = _emitted.size() - 1; i >= 0; i--) {
            if (_emitted.get(i).event.equals(event)) return _emitted.get(i);
        }
        return null;
    }

    public void stop() throws Exception {
        _server.stop();
    }
}
