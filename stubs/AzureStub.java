// Stand-in for the Azure AD token endpoint (sign-in, client credentials) and Azure Resource Manager (a server that
// commands machines: resource groups, networks, security groups, storage accounts, managed disks, NICs, public IPs, VMs),
// over HTTPS on 127.0.0.1, for the Azure management libraries for Java 1.x. Resources live in memory, stored by id.
//   java -cp <maven classpath> stubs/AzureStub.java <port> <pkcs12 keystore> <password> <azurite blob account URL>
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AzureStub {
    static final ObjectMapper JSON = new ObjectMapper();
    static final String SUB = "/subscriptions/11111111-2222-3333-4444-555555555555", RG = SUB + "/resourceGroups/mimenex-rg";
    // azurite's published development account key
    static final String DEV_KEY = "Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==";
    static final Map<String, ObjectNode> store = new LinkedHashMap<>(); // by lower-cased id
    static final Map<String, String> power = new HashMap<>();           // VM power state by lower-cased id
    static final Set<String> tokens = new HashSet<>();

    static class Err extends RuntimeException {
        final int status; final String code;
        Err(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    public static void main(String[] a) throws Exception {
        char[] pw = a[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(a[1])) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        seed(a[3]);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(a[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", AzureStub::handle);
        server.start();
        System.out.println("Azure AD + ARM stand-in on https://127.0.0.1:" + a[0]);
    }

    /** What the library cannot create itself: subscription, locations, VM sizes, resource group, network, NSG, storage account. */
    static void seed(String blobUrl) throws Exception {
        put(SUB, obj("{'subscriptionId':'" + SUB.substring(15) + "','displayName':'Stub subscription','state':'Enabled'}"));
        for (String[] l : new String[][] {{"eastus", "East US"}, {"westus", "West US"}}) {
            put(SUB + "/locations/" + l[0], obj("{'displayName':'" + l[1] + "'}"));
            for (String[] s : new String[][] {{"Standard_A1", "1", "1792", "2"}, {"Standard_D2s_v3", "2", "8192", "4"}, {"Standard_D4s_v3", "4", "16384", "8"}})
                put(SUB + "/providers/Microsoft.Compute/locations/" + l[0] + "/vmSizes/" + s[0], obj("{'numberOfCores':" + s[1]
                    + ",'memoryInMB':" + s[2] + ",'maxDataDiskCount':" + s[3] + ",'osDiskSizeInMB':1047552,'resourceDiskSizeInMB':" + 8 * Integer.parseInt(s[2]) + "}"));
        }
        put(RG, obj("{'location':'eastus'}"));
        put(RG + "/providers/Microsoft.Network/virtualNetworks/mimenex-vnet", obj("{'location':'eastus','properties':{'addressSpace':"
            + "{'addressPrefixes':['10.0.0.0/16']},'subnets':[{'name':'default','properties':{'addressPrefix':'10.0.0.0/24'}}]}}"));
        put(RG + "/providers/Microsoft.Network/networkSecurityGroups/mimenex-nsg", obj("{'location':'eastus','properties':{'securityRules':"
            + "[{'name':'allow-rdp','properties':{'protocol':'Tcp','sourcePortRange':'*','destinationPortRange':'3389','sourceAddressPrefix':'*',"
            + "'destinationAddressPrefix':'*','access':'Allow','priority':1000,'direction':'Inbound'}}]}}"));
        put(RG + "/providers/Microsoft.Storage/storageAccounts/devstoreaccount1", obj("{'location':'eastus','kind':'Storage',"
            + "'sku':{'name':'Standard_LRS','tier':'Standard'},'properties':{'primaryEndpoints':{'blob':'" + blobUrl + "/'}}}"));
    }

    static ObjectNode obj(String singleQuoted) throws Exception { return (ObjectNode) JSON.readTree(singleQuoted.replace('\'', '"')); }

    static synchronized void handle(HttpExchange x) {
        try {
            String m = x.getRequestMethod(), path = x.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("(.)/$", "$1");
            String q = Objects.toString(x.getRequestURI().getQuery(), "");
            byte[] in = x.getRequestBody().readAllBytes();
            if (m.equals("POST") && path.matches("/[^/]+/oauth2/token")) { token(x, new String(in, StandardCharsets.UTF_8)); return; }
            String auth = Objects.toString(x.getRequestHeaders().getFirst("Authorization"), "");
            if (!tokens.contains(auth.replaceFirst("^Bearer ", "")))
                throw new Err(401, "AuthenticationFailed", "Authentication failed. The 'Authorization' header is missing or invalid.");
            arm(x, m, path, q, in);
        } catch (Err e) {
            send(x, e.status, JSON.createObjectNode().set("error", JSON.createObjectNode().put("code", e.code).put("message", e.getMessage())));
        } catch (Exception e) {
            e.printStackTrace();
            boolean bad = e instanceof com.fasterxml.jackson.core.JsonProcessingException || e instanceof ClassCastException;
            send(x, bad ? 400 : 500, JSON.createObjectNode().set("error", JSON.createObjectNode()
                .put("code", bad ? "InvalidRequestContent" : "InternalServerError").put("message", String.valueOf(e.getMessage()))));
        }
    }

    /** AD client-credentials grant: any client id and secret are accepted; the token is then required by ARM. */
    static void token(HttpExchange x, String form) {
        Map<String, String> f = new HashMap<>();
        for (String kv : form.split("&")) {
            String[] p = kv.split("=", 2);
            f.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        if (!"client_credentials".equals(f.get("grant_type")) || f.get("client_id") == null || f.get("client_secret") == null) {
            send(x, 400, JSON.createObjectNode().put("error", "invalid_request").put("error_description", "client credentials expected"));
            return;
        }
        // Tokens stay valid for the whole run and are never checked for expiry, although
        // expires_in says 3599 seconds; Azure AD tokens stop working once they expire.
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.add(t);
        send(x, 200, JSON.createObjectNode().put("token_type", "Bearer").put("access_token", t).put("expires_in", "3599")
            .put("expires_on", String.valueOf(System.currentTimeMillis() / 1000 + 3599)).put("resource", f.get("resource")));
    }

    static void arm(HttpExchange x, String m, String path, String q, byte[] in) throws Exception {
        // The api-version query parameter is never checked here; ARM rejects requests that lack
        // it.
        String key = path.toLowerCase(), last = key.substring(key.lastIndexOf('/') + 1), parent = key.substring(0, key.lastIndexOf('/'));
        String[] s = path.substring(1).split("/");
        if (!s[0].equalsIgnoreCase("subscriptions")) throw new Err(400, "InvalidRequestUri", "Unknown path " + path);
        if (s.length > 3 && s[2].equalsIgnoreCase("resourceGroups") && !(s.length == 4 && (m.equals("PUT") || m.equals("DELETE")))
            && !store.containsKey(("/" + String.join("/", Arrays.copyOf(s, 4))).toLowerCase()))
            throw new Err(404, "ResourceGroupNotFound", "Resource group '" + s[3] + "' could not be found.");
        ObjectNode target = store.get(parent);
        if (m.equals("POST")) {
            if (target == null) throw new Err(404, "ResourceNotFound", "The Resource '" + path.substring(0, path.lastIndexOf('/')) + "' was not found.");
            if (isVm(target) && Set.of("start", "restart", "poweroff", "deallocate").contains(last)) {
                // Power actions take effect at once with 200; ARM may answer 202 and finish the
                // operation later.
                power.put(parent, last.equals("poweroff") ? "stopped" : last.equals("deallocate") ? "deallocated" : "running");
                send(x, 200, null);
            } else if (last.equals("listkeys") && target.path("type").asText().equalsIgnoreCase("Microsoft.Storage/storageAccounts")) {
                // Every storage account gets the same fixed key, not a key of its own as in ARM.
                send(x, 200, obj("{'keys':[{'keyName':'key1','value':'" + DEV_KEY + "','permissions':'FULL'}]}"));
            } else throw new Err(400, "InvalidOperation", "Unknown action " + last);
            return;
        }
        if (m.equals("GET") && last.equals("instanceview") && target != null && isVm(target)) { send(x, 200, instanceView(parent)); return; }
        String[] t = typeOf(s);
        if (m.equals("GET") && t[1] == null) { // collection: stored resources of that type under the scope
            ArrayNode v = JSON.createArrayNode();
            String scope = t[2].toLowerCase() + "/";
            store.forEach((k, r) -> { if (k.startsWith(scope) && r.path("type").asText().equalsIgnoreCase(t[0])) v.add(r); });
            // The whole collection comes back in one response with no nextLink; ARM may split
            // large lists into pages.
            send(x, 200, JSON.createObjectNode().set("value", v));
        } else if (t[1] == null) {
            throw new Err(400, "InvalidRequestUri", m + " needs a resource name: " + path);
        } else if (m.equals("GET")) {
            ObjectNode r = store.get(key);
            if (r == null) throw new Err(404, "ResourceNotFound", "The Resource '" + t[0] + "/" + t[1] + "' was not found.");
            if (isVm(r) && q.contains("$expand=instanceView")) { r = r.deepCopy(); ((ObjectNode) r.get("properties")).set("instanceView", instanceView(key)); }
            send(x, 200, r);
        } else if (m.equals("HEAD")) {
            send(x, store.containsKey(key) ? 204 : 404, null);
        } else if (m.equals("PUT")) {
            boolean replaced = put(path, (ObjectNode) JSON.readTree(in)) != null;
            send(x, replaced ? 200 : 201, store.get(key));
        } else if (m.equals("DELETE")) {
            if (!store.containsKey(key)) { send(x, 204, null); return; }
            // A resource group's contents are deleted at once with 200; ARM deletes a resource
            // group asynchronously and answers 202.
            store.keySet().removeIf(k -> k.equals(key) || k.startsWith(key + "/"));
            power.keySet().removeIf(k -> k.equals(key) || k.startsWith(key + "/"));
            linkDisks();
            send(x, 200, null);
        } else throw new Err(405, "MethodNotAllowed", m + " is not supported");
    }

    /** {type, name or null for a collection, scope of a collection} from the path segments. */
    static String[] typeOf(String[] s) {
        String ns = null, type = null; int t = 0;
        for (int i = 0; i < s.length; i += 2)
            if (s[i].equalsIgnoreCase("providers") && i + 1 < s.length) type = ns = s[i + 1];
            else { t = i; type = ns == null ? "Microsoft.Resources/" + s[i] : type + "/" + s[i]; }
        int scopeEnd = t > 1 && s[t - 2].equalsIgnoreCase("providers") ? t - 2 : t;
        return new String[] {type, t + 1 < s.length ? s[t + 1] : null, scopeEnd == 0 ? "" : "/" + String.join("/", Arrays.copyOf(s, scopeEnd))};
    }

    /** Stores body at path with id, name, type and provisioningState; named objects in arrays of properties become children. */
    static ObjectNode put(String path, ObjectNode b) {
        String key = path.toLowerCase();
        String[] s = path.substring(1).split("/"), t = typeOf(s);
        ObjectNode old = store.get(key);
        ObjectNode was = old != null ? old : JSON.createObjectNode().put("id", path).put("name", t[1]).put("type", t[0]);
        for (String f : new String[] {"id", "name", "type"}) b.set(f, was.get(f));
        if (!b.path("properties").isObject()) b.set("properties", JSON.createObjectNode());
        ObjectNode p = (ObjectNode) b.get("properties");
        // Every PUT reports Succeeded at once; ARM can report Creating or Updating and complete
        // the change through an async operation.
        p.put("provisioningState", "Succeeded");
        String id = b.get("id").asText();
        p.fields().forEachRemaining(f -> {
            if (f.getValue().isArray()) for (JsonNode e : f.getValue())
                if (e.isObject() && e.hasNonNull("name")) {
                    ((ObjectNode) e).put("id", id + "/" + f.getKey() + "/" + e.get("name").asText());
                    put(e.get("id").asText(), e.deepCopy());
                }
        });
        if (isVm(b)) {
            p.put("vmId", old != null ? old.path("properties").path("vmId").asText() : UUID.randomUUID().toString());
            power.putIfAbsent(key, "running");
        }
        store.put(key, b);
        linkDisks();
        return old;
    }

    static boolean isVm(JsonNode r) { return r.path("type").asText().equalsIgnoreCase("Microsoft.Compute/virtualMachines"); }

    static ObjectNode instanceView(String vmKey) throws Exception {
        return obj("{'statuses':[{'code':'ProvisioningState/succeeded','level':'Info','displayStatus':'Provisioning succeeded'},"
            + "{'code':'PowerState/" + power.get(vmKey) + "','level':'Info','displayStatus':'VM " + power.get(vmKey) + "'}]}");
    }

    /** Managed disks named in a VM's storage profile are attached to it (managedBy, diskState), the others unattached. */
    static void linkDisks() {
        Map<String, String> by = new HashMap<>();
        for (ObjectNode r : store.values())
            if (isVm(r)) for (JsonNode d : r.path("properties").path("storageProfile").findValues("managedDisk"))
                by.put(d.path("id").asText().toLowerCase(), r.get("id").asText());
        for (ObjectNode r : store.values())
            if (r.path("type").asText().equalsIgnoreCase("Microsoft.Compute/disks")) {
                String vm = by.get(r.get("id").asText().toLowerCase());
                if (vm == null) r.remove("managedBy"); else r.put("managedBy", vm);
                ((ObjectNode) r.get("properties")).put("diskState", vm == null ? "Unattached" : "Attached");
            }
    }

    static void send(HttpExchange x, int status, JsonNode body) {
        try {
            if (x.getRequestMethod().equals("HEAD")) body = null;
            byte[] b = body == null ? new byte[0] : JSON.writeValueAsBytes(body);
            if (body != null) x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            x.sendResponseHeaders(status, body == null ? -1 : b.length);
            x.getResponseBody().write(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }
}
