// Stands in for the Amazon EC2 Query API (the actions AmazonCloudAPIWrapper calls) and IAM GetUser, on 127.0.0.1:<port>.
// State is kept in memory and computed from the requests; changes of state take effect at once, except that a new
// snapshot reads "pending" on its first describe and "completed" after. Seeded: regions, zones, images, one VPC with
// two subnets and its default security group, and elastic IPs. The account id is derived from the caller's access key.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Each request's parameters go into the shared map p, and act dispatches on Action to build a
 * reply from resources held in one map keyed by id. handle wraps that reply, or an error, in XML.
 * All ids come from one shared counter.
 */
public class Ec2Stub {
    static class Err extends RuntimeException { final String code; Err(String c, String m) { super(m); code = c; } }
    static class R { String id; Map<String, String> tags = new LinkedHashMap<>(); }
    static class Inst extends R { String image, type, kernel, state, subnet, vpc, az, root, res, launch; boolean ena; long up; }
    static class Vol extends R { String type, az, snap, inst, dev, created; int size; Integer iops; boolean enc, del; }
    static class Snap extends R { String vol, desc, started; int size; boolean seen, done; }
    static class Sg extends R { String name, desc, vpc; List<List<String>> rules = new ArrayList<>(); }
    static class Eni extends R { String subnet, vpc, az, inst, att, desc; int index; boolean del; List<String> ips = new ArrayList<>(), groups = new ArrayList<>(); }
    static class Addr extends R { String ip, assoc, eni; }
    static class Sub extends R { String vpc, cidr, az; int next = 4; }
    static class Vpc extends R { String cidr; }
    static class Img extends R { String name, arch, root, snap; }

    static final Map<String, R> all = new LinkedHashMap<>();
    static final Map<String, Integer> CODES = Map.of("pending", 0, "running", 16, "shutting-down", 32, "terminated", 48, "stopping", 64, "stopped", 80);
    static final String NS = "http://ec2.amazonaws.com/doc/2016-11-15/";
    static String[] regions = {"us-east-1", "us-west-2", "eu-west-1", "ap-northeast-1", "local-1"};
    static String[] zones = {"us-east-1a", "us-east-1b"};
    static long seq = 0x0a1b2c3d000L;
    static Map<String, String> p;
    static String acct, url;
    static Sub sub0;

    public static void main(String[] a) throws Exception {
        int port = Integer.parseInt(a[0]);
        url = "http://127.0.0.1:" + port;
        Vpc v = add(new Vpc(), "vpc");
        v.cidr = "10.0.0.0/16";
        v.tags.put("Name", "stub-vpc");
        for (int i = 0; i < 2; i++) {
            Sub s = add(new Sub(), "subnet");
            s.vpc = v.id; s.cidr = "10.0." + (i + 1) + ".0/24"; s.az = zones[i];
            s.tags.put("Name", "subnet-" + (char) ('a' + i));
            if (i == 0) sub0 = s;
        }
        Sg d = add(new Sg(), "sg");
        d.name = "default"; d.desc = "default VPC security group"; d.vpc = v.id;
        String[][] imgs = {{"ubuntu-jammy-22.04-amd64-server", "x86_64", "/dev/sda1"},
                {"amzn2-ami-hvm-2.0-x86_64-gp2", "x86_64", "/dev/xvda"}, {"ubuntu-jammy-22.04-arm64-server", "arm64", "/dev/sda1"}};
        for (String[] m : imgs) {
            Img i = add(new Img(), "ami");
            i.name = m[0]; i.arch = m[1]; i.root = m[2]; i.snap = String.format("snap-%017x", ++seq);
        }
        for (int i = 10; i < 13; i++) add(new Addr(), "eipalloc").ip = "198.51.100." + i;
        System.setProperty("sun.net.httpserver.nodelay", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Ec2Stub::handle);
        server.start();
        System.out.println("Ec2Stub listening on " + url);
    }

    static <T extends R> T add(T r, String prefix) {
        r.id = String.format("%s-%017x", prefix, ++seq);
        all.put(r.id, r);
        return r;
    }

    static void handle(HttpExchange ex) {
        String action = "", out;
        int status = 200;
        try {
            p = new HashMap<>();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            for (String kv : (body + "&" + (query == null ? "" : query)).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            action = p.getOrDefault("Action", "");
            // Only the access key id is read from the Authorization header, and the signature is
            // never checked, unlike AWS, which rejects requests whose Signature Version 4
            // signature does not verify.
            Matcher m = Pattern.compile("Credential=([^/]+)/").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
            if (!m.find()) throw new Err("MissingAuthenticationToken", "Request is missing Authentication Token");
            acct = String.format("%012d", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(m.group(1).getBytes())).mod(BigInteger.TEN.pow(12)));
            if (action.equals("GetUser")) {
                String name = "user-" + m.group(1).toLowerCase();
                // CreateDate is a fixed value for every user, unlike IAM, which returns the time
                // that user was created.
                out = "<GetUserResponse xmlns=\"https://iam.amazonaws.com/doc/2010-05-08/\"><GetUserResult><User>" + t("Path", "/")
                        + t("UserName", name) + t("UserId", "AIDA" + acct) + t("Arn", "arn:aws:iam::" + acct + ":user/" + name)
                        + t("CreateDate", "2024-01-01T00:00:00Z") + "</User></GetUserResult><ResponseMetadata>" + t("RequestId", UUID.randomUUID())
                        + "</ResponseMetadata></GetUserResponse>";
            } else {
                out = "<" + action + "Response xmlns=\"" + NS + "\">" + t("requestId", UUID.randomUUID()) + act(action) + "</" + action + "Response>";
            }
        } catch (Err e) {
            status = e.code.equals("MissingAuthenticationToken") ? 403 : 400;
            out = "<Response><Errors><Error>" + t("Code", e.code) + t("Message", e.getMessage()) + "</Error></Errors>" + t("RequestID", UUID.randomUUID()) + "</Response>";
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = "<Response><Errors><Error><Code>InternalError</Code><Message>" + esc(String.valueOf(e)) + "</Message></Error></Errors></Response>";
        }
        System.out.println(action + " -> " + status);
        try {
            byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ex.close();
    }

    static String act(String a) {
        switch (a) {
        case "DescribeRegions":
            // regionEndpoint is this stub's own URL for every region, unlike EC2, which names a
            // separate endpoint per region.
            return set("regionInfo", Stream.of(regions), r -> t("regionName", r) + t("regionEndpoint", url));
        case "DescribeAvailabilityZones":
            // The same two zones come back with region us-east-1 whatever region the request was
            // signed for, unlike EC2, which lists the zones of the region called.
            return set("availabilityZoneInfo", Stream.of(zones), z -> t("zoneName", z) + t("zoneState", "available") + t("regionName", "us-east-1"));
        case "DescribeImages": return describeImages();
        case "DescribeVpcs":
            // Filter parameters are ignored here and in every other Describe action except
            // DescribeImages, unlike EC2, which applies them to narrow the result.
            return set("vpcSet", of(Vpc.class, list("VpcId."), "InvalidVpcID.NotFound"), v -> t("vpcId", v.id) + t("state", "available")
                    + t("cidrBlock", v.cidr) + t("ownerId", acct) + t("isDefault", true) + tags(v));
        case "DescribeSubnets":
            return set("subnetSet", of(Sub.class, list("SubnetId."), "InvalidSubnetID.NotFound"), s -> t("subnetId", s.id) + t("state", "available")
                    + t("vpcId", s.vpc) + t("cidrBlock", s.cidr) + t("availableIpAddressCount", 251 - ips(s).size()) + t("availabilityZone", s.az)
                    + t("defaultForAz", s == sub0) + t("mapPublicIpOnLaunch", false) + tags(s));
        case "RunInstances": return runInstances();
        case "DescribeInstances":
            // Each instance is shown in a reservation of its own. Because RunInstances here
            // launches one instance per call, a reservation never holds more than one instance,
            // while on EC2 it holds every instance from one launch.
            return set("reservationSet", of(Inst.class, list("InstanceId."), "InvalidInstanceID.NotFound"), i -> t("reservationId", i.res)
                    + t("ownerId", acct) + "<groupSet/>" + set("instancesSet", Stream.of(i), x -> inst(x, x.state)));
        case "DescribeInstanceStatus": {
            boolean incl = "true".equals(p.get("IncludeAllInstances"));
            return set("instanceStatusSet", of(Inst.class, list("InstanceId."), "InvalidInstanceID.NotFound").filter(i -> incl || i.state.equals("running")), i -> {
                // status checks read initializing for the first second after the instance came up
                String s = !i.state.equals("running") ? "not-applicable" : System.currentTimeMillis() - i.up < 1000 ? "initializing" : "ok";
                String sum = "<details><item><name>reachability</name>" + t("status", s.equals("ok") ? "passed" : s) + "</item></details>" + t("status", s);
                return t("instanceId", i.id) + t("availabilityZone", i.az) + state(i.state) + "<systemStatus>" + sum + "</systemStatus><instanceStatus>" + sum + "</instanceStatus>";
            });
        }
        case "StartInstances": return change("pending", "running");
        case "StopInstances": return change("stopping", "stopped");
        case "TerminateInstances": return change("shutting-down", "terminated");
        case "ModifyInstanceAttribute": return modifyInstance();
        case "CreateTags": {
            List<R> rs = list("ResourceId.").stream().map(id -> get(R.class, id, "InvalidID")).collect(Collectors.toList());
            for (int n = 1; p.containsKey("Tag." + n + ".Key"); n++)
                for (R r : rs) r.tags.put(p.get("Tag." + n + ".Key"), p.getOrDefault("Tag." + n + ".Value", ""));
            return ok();
        }
        case "CreateVolume": return createVolume();
        case "DescribeVolumes": return set("volumeSet", of(Vol.class, list("VolumeId."), "InvalidVolume.NotFound"), v -> vol(v, v.inst == null ? "available" : "in-use"));
        case "AttachVolume": {
            Vol v = get(Vol.class, q("VolumeId"), "InvalidVolume.NotFound");
            Inst i = live(q("InstanceId"));
            String dev = q("Device");
            if (v.inst != null) throw new Err("VolumeInUse", v.id + " is already attached to an instance");
            if (!v.az.equals(i.az)) throw new Err("InvalidVolume.ZoneMismatch", "The volume '" + v.id + "' is not in the same availability zone as instance '" + i.id + "'");
            if (vols(i).anyMatch(x -> x.dev.equals(dev))) throw new Err("InvalidParameterValue", "Invalid value '" + dev + "' for unixDevice. Attachment point " + dev + " is already in use");
            v.inst = i.id; v.dev = dev; v.del = false;
            return attachment(v, "attaching");
        }
        case "DetachVolume": {
            Vol v = get(Vol.class, q("VolumeId"), "InvalidVolume.NotFound");
            if (v.inst == null) throw new Err("IncorrectState", "Volume '" + v.id + "' is in the 'available' state.");
            if (q("InstanceId") != null && !q("InstanceId").equals(v.inst)) throw new Err("InvalidAttachment.NotFound", "Volume '" + v.id + "' is not attached to '" + q("InstanceId") + "'.");
            String r = attachment(v, "detaching");
            v.inst = v.dev = null;
            return r;
        }
        case "DeleteVolume": {
            Vol v = get(Vol.class, q("VolumeId"), "InvalidVolume.NotFound");
            if (v.inst != null) throw new Err("VolumeInUse", "Volume " + v.id + " is currently attached to " + v.inst);
            all.remove(v.id);
            return ok();
        }
        case "CreateSnapshot": {
            Vol v = get(Vol.class, q("VolumeId"), "InvalidVolume.NotFound");
            Snap s = add(new Snap(), "snap");
            s.vol = v.id; s.size = v.size; s.desc = q("Description"); s.started = now();
            return snap(s);
        }
        case "DescribeSnapshots":
            return set("snapshotSet", of(Snap.class, list("SnapshotId."), "InvalidSnapshot.NotFound"), s -> {
                s.done = s.seen; s.seen = true;
                return snap(s);
            });
        case "DeleteSnapshot": all.remove(get(Snap.class, q("SnapshotId"), "InvalidSnapshot.NotFound").id); return ok();
        case "CreateSecurityGroup": {
            String vpc = get(Vpc.class, p.getOrDefault("VpcId", sub0.vpc), "InvalidVpcID.NotFound").id, name = q("GroupName");
            if (every(Sg.class).anyMatch(g -> g.vpc.equals(vpc) && g.name.equals(name)))
                throw new Err("InvalidGroup.Duplicate", "The security group '" + name + "' already exists for VPC '" + vpc + "'");
            Sg g = add(new Sg(), "sg");
            g.name = name; g.desc = q("GroupDescription"); g.vpc = vpc;
            return ok() + t("groupId", g.id);
        }
        case "DescribeSecurityGroups":
            // The seeded default group has no rules, and egress rules are neither stored nor
            // shown. On EC2 the default group allows all inbound traffic from itself and all
            // outbound traffic.
            return set("securityGroupInfo", of(Sg.class, list("GroupId."), "InvalidGroup.NotFound"), g -> t("ownerId", acct) + t("groupId", g.id)
                    + t("groupName", g.name) + t("groupDescription", g.desc) + t("vpcId", g.vpc) + set("ipPermissions", g.rules.stream(), r -> t("ipProtocol", r.get(0))
                    + t("fromPort", r.get(1)) + t("toPort", r.get(2)) + "<groups/><ipRanges><item>" + t("cidrIp", r.get(3)) + "</item></ipRanges>") + tags(g));
        case "DeleteSecurityGroup": {
            Sg g = get(Sg.class, q("GroupId"), "InvalidGroup.NotFound");
            if (every(Eni.class).anyMatch(e -> e.groups.contains(g.id)))
                throw new Err("DependencyViolation", "resource " + g.id + " has a dependent object");
            all.remove(g.id);
            return ok();
        }
        case "AuthorizeSecurityGroupIngress":
        case "RevokeSecurityGroupIngress": {
            Sg g = get(Sg.class, q("GroupId"), "InvalidGroup.NotFound");
            // Only the flat IpProtocol, FromPort, ToPort and CidrIp parameters are read. A rule
            // given in the IpPermissions.N form, which EC2 accepts, leaves all four null here.
            List<String> rule = Arrays.asList(q("IpProtocol"), q("FromPort"), q("ToPort"), q("CidrIp"));
            boolean has = g.rules.contains(rule);
            if (a.startsWith("Authorize")) {
                if (has) throw new Err("InvalidPermission.Duplicate", "the specified rule \"peer: " + rule.get(3) + ", " + rule.get(0) + "\" already exists");
                g.rules.add(rule);
            } else if (!g.rules.remove(rule)) {
                throw new Err("InvalidPermission.NotFound", "The specified rule does not exist in this security group.");
            }
            return ok();
        }
        case "CreateNetworkInterface": {
            Sub s = get(Sub.class, q("SubnetId"), "InvalidSubnetID.NotFound");
            List<String> ips = new ArrayList<>();
            for (int n = 1; p.containsKey("PrivateIpAddresses." + n + ".PrivateIpAddress"); n++)
                ips.add("true".equals(p.get("PrivateIpAddresses." + n + ".Primary")) ? 0 : ips.size(), p.get("PrivateIpAddresses." + n + ".PrivateIpAddress"));
            if (q("PrivateIpAddress") != null) ips.add(0, q("PrivateIpAddress"));
            Eni e = eni(s, ips, list("SecurityGroupId."));
            e.desc = q("Description");
            return "<networkInterface>" + eniXml(e) + "</networkInterface>";
        }
        case "AttachNetworkInterface": {
            Eni e = get(Eni.class, q("NetworkInterfaceId"), "InvalidNetworkInterfaceID.NotFound");
            Inst i = live(q("InstanceId"));
            int index = Integer.parseInt(q("DeviceIndex"));
            if (e.inst != null) throw new Err("InvalidNetworkInterface.InUse", "Interface: [" + e.id + "] in use.");
            if (enis(i).anyMatch(x -> x.index == index)) throw new Err("InvalidParameterValue", "Instance '" + i.id + "' already has an interface attached at device index '" + index + "'.");
            attach(e, i, index, false);
            return t("attachmentId", e.att);
        }
        case "DetachNetworkInterface": {
            Eni e = every(Eni.class).filter(x -> q("AttachmentId").equals(x.att)).findFirst()
                    .orElseThrow(() -> new Err("InvalidAttachmentID.NotFound", "Interface attachment '" + q("AttachmentId") + "' does not exist."));
            if (e.index == 0) throw new Err("OperationNotPermitted", "The network interface at device index 0 cannot be detached.");
            e.inst = e.att = null;
            return ok();
        }
        case "DeleteNetworkInterface": {
            Eni e = get(Eni.class, q("NetworkInterfaceId"), "InvalidNetworkInterfaceID.NotFound");
            if (e.inst != null) throw new Err("InvalidNetworkInterface.InUse", "The network interface '" + e.id + "' is currently in use.");
            release(e);
            return ok();
        }
        case "ModifyNetworkInterfaceAttribute": {
            Eni e = get(Eni.class, q("NetworkInterfaceId"), "InvalidNetworkInterfaceID.NotFound");
            if (!list("SecurityGroupId.").isEmpty()) e.groups = groups(list("SecurityGroupId."));
            if (q("Description.Value") != null) e.desc = q("Description.Value");
            if (q("Attachment.DeleteOnTermination") != null) e.del = Boolean.parseBoolean(q("Attachment.DeleteOnTermination"));
            return ok();
        }
        case "AssignPrivateIpAddresses": {
            Eni e = get(Eni.class, q("NetworkInterfaceId"), "InvalidNetworkInterfaceID.NotFound");
            Sub s = get(Sub.class, e.subnet, "InvalidSubnetID.NotFound");
            e.ips.addAll(list("PrivateIpAddress."));
            for (int n = Integer.parseInt(p.getOrDefault("SecondaryPrivateIpAddressCount", "0")); n > 0; n--) e.ips.add(nextIp(s));
            return ok();
        }
        case "DescribeAddresses": {
            List<String> ips = list("PublicIp.");
            List<Addr> found = of(Addr.class, list("AllocationId."), "InvalidAllocationID.NotFound").filter(x -> ips.isEmpty() || ips.contains(x.ip)).collect(Collectors.toList());
            for (String ip : ips) if (found.stream().noneMatch(x -> x.ip.equals(ip))) throw new Err("InvalidAddress.NotFound", "Address '" + ip + "' not found.");
            return set("addressesSet", found.stream(), x -> {
                Eni e = x.eni == null ? null : (Eni) all.get(x.eni);
                return t("publicIp", x.ip) + t("allocationId", x.id) + t("domain", "vpc") + (e == null ? "" : t("instanceId", e.inst) + t("associationId", x.assoc)
                        + t("networkInterfaceId", e.id) + t("networkInterfaceOwnerId", acct) + t("privateIpAddress", e.ips.get(0)));
            });
        }
        case "AssociateAddress": {
            Addr x = q("AllocationId") != null ? get(Addr.class, q("AllocationId"), "InvalidAllocationID.NotFound")
                    : every(Addr.class).filter(y -> y.ip.equals(q("PublicIp"))).findFirst().orElseThrow(() -> new Err("InvalidAddress.NotFound", "Address '" + q("PublicIp") + "' not found."));
            Eni e = q("NetworkInterfaceId") != null ? get(Eni.class, q("NetworkInterfaceId"), "InvalidNetworkInterfaceID.NotFound")
                    : enis(live(q("InstanceId"))).filter(y -> y.index == 0).findFirst().orElseThrow(() -> new Err("InvalidInstanceID", "The instance has no network interface"));
            if (x.eni != null && !"true".equals(p.get("AllowReassociation"))) throw new Err("Resource.AlreadyAssociated", "resource " + x.id + " is already associated with associate-id " + x.assoc);
            every(Addr.class).filter(y -> e.id.equals(y.eni)).forEach(y -> y.eni = y.assoc = null);
            x.eni = e.id;
            x.assoc = String.format("eipassoc-%017x", ++seq);
            return ok() + t("associationId", x.assoc);
        }
        case "DisassociateAddress": {
            String as = q("AssociationId"), ip = q("PublicIp");
            if (as == null && ip == null) throw new Err("MissingParameter", "Either public IP or allocation id must be specified");
            Addr x = every(Addr.class).filter(y -> y.eni != null && (as != null ? as.equals(y.assoc) : ip.equals(y.ip))).findFirst()
                    .orElseThrow(() -> new Err("InvalidAssociationID.NotFound", "The association ID '" + (as != null ? as : ip) + "' does not exist"));
            x.eni = x.assoc = null;
            return ok();
        }
        default:
            throw new Err("InvalidAction", "The action " + a + " is not valid for this web service.");
        }
    }

    static String describeImages() {
        Stream<Img> imgs = of(Img.class, list("ImageId."), "InvalidAMIID.NotFound");
        for (int n = 1; p.containsKey("Filter." + n + ".Name"); n++) {
            String f = p.get("Filter." + n + ".Name");
            List<Pattern> vals = list("Filter." + n + ".Value.").stream()
                    .map(v -> Pattern.compile(Pattern.quote(v).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"))).collect(Collectors.toList());
            Map<String, java.util.function.Function<Img, String>> keys = Map.of("name", i -> i.name, "architecture", i -> i.arch,
                    "image-id", i -> i.id, "root-device-name", i -> i.root, "state", i -> "available", "root-device-type", i -> "ebs");
            if (!keys.containsKey(f)) throw new Err("InvalidParameterValue", "The filter '" + f + "' is invalid");
            imgs = imgs.filter(i -> vals.stream().anyMatch(v -> v.matcher(keys.get(f).apply(i)).matches()));
        }
        // Every image reports the same owner id, is public, and has an 8 GiB gp2 root that is
        // deleted on termination, whatever the image. On EC2 these values differ per image.
        return set("imagesSet", imgs, i -> t("imageId", i.id) + t("imageState", "available")
                + t("imageOwnerId", "099720109477") + t("isPublic", true) + t("architecture", i.arch) + t("imageType", "machine") + t("name", i.name)
                + t("rootDeviceType", "ebs") + t("rootDeviceName", i.root) + "<blockDeviceMapping><item>" + t("deviceName", i.root) + "<ebs>"
                + t("snapshotId", i.snap) + t("volumeSize", 8) + t("deleteOnTermination", true) + t("volumeType", "gp2") + "</ebs></item></blockDeviceMapping>"
                + t("virtualizationType", "hvm"));
    }

    static String runInstances() {
        Img img = get(Img.class, q("ImageId"), "InvalidAMIID.NotFound");
        Set<String> before = new HashSet<>(all.keySet());
        // One instance is launched per call, and MinCount and MaxCount are ignored, unlike EC2,
        // which launches between MinCount and MaxCount instances.
        Inst i = add(new Inst(), "i");
        i.image = img.id; i.type = p.getOrDefault("InstanceType", "m1.small"); i.kernel = q("KernelId"); i.root = img.root;
        i.launch = now(); i.res = String.format("r-%017x", ++seq);
        try {
            if (q("NetworkInterface.1.DeviceIndex") == null && q("NetworkInterface.1.NetworkInterfaceId") == null) {
                Sub s = get(Sub.class, p.getOrDefault("SubnetId", sub0.id), "InvalidSubnetID.NotFound");
                attach(eni(s, one("PrivateIpAddress"), list("SecurityGroupId.")), i, 0, true);
            }
            for (int n = 1; q("NetworkInterface." + n + ".DeviceIndex") != null || q("NetworkInterface." + n + ".NetworkInterfaceId") != null; n++) {
                String k = "NetworkInterface." + n + ".";
                Eni e = q(k + "NetworkInterfaceId") != null ? get(Eni.class, q(k + "NetworkInterfaceId"), "InvalidNetworkInterfaceID.NotFound")
                        : eni(get(Sub.class, q(k + "SubnetId"), "InvalidSubnetID.NotFound"), one(k + "PrivateIpAddress"), list(k + "SecurityGroupId."));
                attach(e, i, Integer.parseInt(p.getOrDefault(k + "DeviceIndex", "0")), !"false".equals(q(k + "DeleteOnTermination")));
            }
            Eni first = enis(i).filter(e -> e.index == 0).findFirst().orElseThrow(() -> new Err("InvalidParameterValue", "No network interface at device index 0"));
            i.subnet = first.subnet; i.vpc = first.vpc; i.az = first.az;
            Map<String, Vol> devs = new LinkedHashMap<>();
            devs.put(img.root, volume(i.az, 8, "gp2", img.snap));
            devs.get(img.root).del = true;
            for (int n = 1; has("BlockDeviceMapping." + n + "."); n++) {
                String k = "BlockDeviceMapping." + n + ".", dev = q(k + "DeviceName");
                if (dev == null) throw new Err("InvalidBlockDeviceMapping", "Missing device name");
                Vol v = devs.containsKey(dev) ? devs.get(dev) : volume(i.az, 0, "gp2", q(k + "Ebs.SnapshotId"));
                v.size = Integer.parseInt(p.getOrDefault(k + "Ebs.VolumeSize", String.valueOf(v.size)));
                v.type = p.getOrDefault(k + "Ebs.VolumeType", v.type);
                v.iops = q(k + "Ebs.Iops") == null ? v.iops : Integer.valueOf(q(k + "Ebs.Iops"));
                v.del = !"false".equals(q(k + "Ebs.DeleteOnTermination"));
                check(v.type, v.size, v.iops);
                devs.put(dev, v);
            }
            devs.forEach((dev, v) -> { v.inst = i.id; v.dev = dev; });
        } catch (Err e) {
            all.keySet().retainAll(before);
            enis(i).forEach(x -> x.inst = x.att = null);
            throw e;
        }
        i.state = "running";
        i.up = System.currentTimeMillis();
        return t("reservationId", i.res) + t("ownerId", acct) + "<groupSet/>" + set("instancesSet", Stream.of(i), x -> inst(x, "pending"));
    }

    static String change(String shown, String to) {
        List<Inst> is = list("InstanceId.").stream().map(Ec2Stub::inst).collect(Collectors.toList());
        for (Inst i : is)
            if (i.state.equals("terminated") && !to.equals("terminated"))
                throw new Err("IncorrectInstanceState", "The instance '" + i.id + "' is not in a state from which it can be " + (to.equals("running") ? "started." : "stopped."));
        return set("instancesSet", is.stream(), i -> {
            String prev = i.state, now = prev.equals(to) ? to : shown;
            i.state = to;
            if (!prev.equals(to)) i.up = System.currentTimeMillis();
            if (to.equals("terminated") && !prev.equals(to)) {
                vols(i).collect(Collectors.toList()).forEach(v -> { if (v.del) all.remove(v.id); else v.inst = v.dev = null; });
                enis(i).collect(Collectors.toList()).forEach(e -> { if (e.del) release(e); else e.inst = e.att = null; });
            }
            return t("instanceId", i.id) + "<currentState>" + t("code", CODES.get(now)) + t("name", now) + "</currentState><previousState>"
                    + t("code", CODES.get(prev)) + t("name", prev) + "</previousState>";
        });
    }

    static String modifyInstance() {
        Inst i = live(q("InstanceId"));
        // EC2 accepts only one attribute per ModifyInstanceAttribute call. This stub applies every
        // attribute given in the request.
        for (String k : List.of("InstanceType.Value", "Kernel.Value", "EnaSupport.Value"))
            if (q(k) != null && !i.state.equals("stopped")) throw new Err("IncorrectInstanceState", "The instance '" + i.id + "' is not in the 'stopped' state.");
        if (q("InstanceType.Value") != null) i.type = q("InstanceType.Value");
        if (q("Kernel.Value") != null) i.kernel = q("Kernel.Value");
        if (q("EnaSupport.Value") != null) i.ena = Boolean.parseBoolean(q("EnaSupport.Value"));
        if (!list("GroupId.").isEmpty()) {
            List<String> gs = groups(list("GroupId."));
            enis(i).filter(e -> e.index == 0).forEach(e -> e.groups = gs);
        }
        for (int n = 1; q("BlockDeviceMapping." + n + ".DeviceName") != null; n++) {
            String dev = q("BlockDeviceMapping." + n + ".DeviceName"), del = q("BlockDeviceMapping." + n + ".Ebs.DeleteOnTermination");
            Vol v = vols(i).filter(x -> x.dev.equals(dev)).findFirst().orElseThrow(() -> new Err("InvalidInstanceAttributeValue", "No device is currently mapped at " + dev));
            if (del != null) v.del = Boolean.parseBoolean(del);
        }
        return ok();
    }

    static String createVolume() {
        if (q("AvailabilityZone") == null) throw new Err("MissingParameter", "The request must contain the parameter AvailabilityZone");
        if (!Arrays.asList(zones).contains(q("AvailabilityZone"))) throw new Err("InvalidParameterValue", "Value (" + q("AvailabilityZone") + ") for parameter availabilityZone is invalid.");
        Snap s = q("SnapshotId") == null ? null : get(Snap.class, q("SnapshotId"), "InvalidSnapshot.NotFound");
        if (q("Size") == null && s == null) throw new Err("MissingParameter", "The request must contain the parameter size or snapshotId");
        int size = q("Size") != null ? Integer.parseInt(q("Size")) : s.size;
        Integer iops = q("Iops") == null ? null : Integer.valueOf(q("Iops"));
        check(p.getOrDefault("VolumeType", "gp2"), size, iops);
        Vol v = volume(q("AvailabilityZone"), size, p.getOrDefault("VolumeType", "gp2"), q("SnapshotId"));
        v.iops = iops;
        v.enc = "true".equals(q("Encrypted"));
        return vol(v, "creating");
    }

    static void check(String type, int size, Integer iops) {
        // Only the io1 IOPS range and the st1/sc1 minimum size are checked. Other limits that EC2
        // enforces pass here, such as size ranges for each type, an IOPS ceiling, and IOPS rules
        // for other types, so a size of 0 is accepted for gp2.
        if (type.equals("io1") && (iops == null || iops < 100 || iops > 50 * size))
            throw new Err("InvalidParameterValue", "Iops " + iops + " is invalid for a volume of " + size + " GiB: io1 takes 100 to 50 IOPS per GiB.");
        if ((type.equals("st1") || type.equals("sc1")) && size < 125)
            throw new Err("InvalidParameterValue", "Volume of " + size + "GiB is too small; minimum is 125GiB.");
    }

    static Vol volume(String az, int size, String type, String snap) {
        Vol v = add(new Vol(), "vol");
        v.az = az; v.size = size; v.type = type; v.snap = snap; v.created = now();
        return v;
    }

    static Eni eni(Sub s, List<String> ips, List<String> groups) {
        for (String ip : ips)
            if (ips(s).contains(ip)) throw new Err("InvalidIPAddress.InUse", "Address " + ip + " is in use.");
        List<String> gs = groups(groups.isEmpty() ? every(Sg.class).filter(g -> g.vpc.equals(s.vpc) && g.name.equals("default")).map(g -> g.id).collect(Collectors.toList()) : groups);
        Eni e = add(new Eni(), "eni");
        e.subnet = s.id; e.vpc = s.vpc; e.az = s.az; e.groups = gs;
        e.ips.addAll(ips.isEmpty() ? List.of(nextIp(s)) : ips);
        return e;
    }

    static void attach(Eni e, Inst i, int index, boolean del) {
        e.inst = i.id; e.index = index; e.del = del;
        e.att = String.format("eni-attach-%017x", ++seq);
    }

    static void release(Eni e) {
        all.remove(e.id);
        every(Addr.class).filter(x -> e.id.equals(x.eni)).forEach(x -> x.eni = x.assoc = null);
    }

    static List<String> groups(List<String> ids) {
        return ids.stream().map(g -> get(Sg.class, g, "InvalidGroup.NotFound").id).collect(Collectors.toList());
    }

    static Set<String> ips(Sub s) {
        return every(Eni.class).filter(e -> e.subnet.equals(s.id)).flatMap(e -> e.ips.stream()).collect(Collectors.toSet());
    }

    static String nextIp(Sub s) {
        String ip;
        while (ips(s).contains(ip = s.cidr.substring(0, s.cidr.lastIndexOf('.') + 1) + s.next++)) { }
        return ip;
    }

    static Inst inst(String id) { return get(Inst.class, id, "InvalidInstanceID.NotFound"); }

    static Inst live(String id) {
        Inst i = inst(id);
        if (i.state.equals("terminated")) throw new Err("IncorrectInstanceState", "The instance '" + id + "' is not in a valid state for this operation.");
        return i;
    }

    static Stream<Vol> vols(Inst i) { return every(Vol.class).filter(v -> i.id.equals(v.inst)); }

    static Stream<Eni> enis(Inst i) { return every(Eni.class).filter(e -> i.id.equals(e.inst)).sorted(Comparator.comparingInt(e -> e.index)); }

    static String inst(Inst i, String state) {
        Eni pe = enis(i).filter(e -> e.index == 0).findFirst().orElse(null);
        Addr a = pe == null ? null : addr(pe);
        Img img = (Img) all.get(i.image);
        return t("instanceId", i.id) + t("imageId", i.image) + state(state) + t("instanceType", i.type) + t("launchTime", i.launch) + "<placement>" + t("availabilityZone", i.az)
                + "</placement>" + t("kernelId", i.kernel) + t("subnetId", i.subnet) + t("vpcId", i.vpc)
                + t("privateIpAddress", pe == null ? null : pe.ips.get(0)) + t("ipAddress", a == null ? null : a.ip)
                + set("groupSet", pe == null ? Stream.empty() : pe.groups.stream(), g -> t("groupId", g) + t("groupName", ((Sg) all.get(g)).name))
                + t("architecture", img == null ? "x86_64" : img.arch) + t("rootDeviceType", "ebs") + t("rootDeviceName", i.root)
                + set("blockDeviceMapping", vols(i), v -> t("deviceName", v.dev) + "<ebs>" + t("volumeId", v.id) + t("status", "attached")
                        + t("attachTime", i.launch) + t("deleteOnTermination", v.del) + "</ebs>")
                + t("virtualizationType", "hvm") + t("enaSupport", i.ena ? true : null) + tags(i) + set("networkInterfaceSet", enis(i), Ec2Stub::eniXml);
    }

    static String eniXml(Eni e) {
        Addr a = addr(e);
        String as = a == null ? "" : "<association>" + t("publicIp", a.ip) + t("allocationId", a.id) + t("associationId", a.assoc) + "</association>";
        return t("networkInterfaceId", e.id) + t("subnetId", e.subnet) + t("vpcId", e.vpc) + t("availabilityZone", e.az) + t("description", e.desc == null ? "" : e.desc)
                + t("ownerId", acct) + t("status", e.inst == null ? "available" : "in-use") + t("privateIpAddress", e.ips.get(0))
                + set("groupSet", e.groups.stream(), g -> t("groupId", g) + t("groupName", ((Sg) all.get(g)).name))
                + (e.inst == null ? "" : "<attachment>" + t("attachmentId", e.att) + t("instanceId", e.inst) + t("deviceIndex", e.index)
                        + t("status", "attached") + t("deleteOnTermination", e.del) + "</attachment>") + as
                + set("privateIpAddressesSet", e.ips.stream(), ip -> t("privateIpAddress", ip) + t("primary", ip.equals(e.ips.get(0))) + (ip.equals(e.ips.get(0)) ? as : ""))
                + tags(e);
    }

    static Addr addr(Eni e) { return every(Addr.class).filter(x -> e.id.equals(x.eni)).findFirst().orElse(null); }

    static String vol(Vol v, String status) {
        return t("volumeId", v.id) + t("size", v.size) + t("snapshotId", v.snap == null ? "" : v.snap) + t("availabilityZone", v.az) + t("status", status)
                + t("createTime", v.created) + t("volumeType", v.type) + t("iops", v.iops) + t("encrypted", v.enc)
                + set("attachmentSet", v.inst == null ? Stream.empty() : Stream.of(v), x -> attachment(x, "attached")) + tags(v);
    }

    static String attachment(Vol v, String status) {
        return t("volumeId", v.id) + t("instanceId", v.inst) + t("device", v.dev) + t("status", status) + t("attachTime", now()) + t("deleteOnTermination", v.del);
    }

    static String snap(Snap s) {
        return t("snapshotId", s.id) + t("volumeId", s.vol) + t("status", s.done ? "completed" : "pending") + t("startTime", s.started)
                + t("progress", s.done ? "100%" : "0%") + t("ownerId", acct) + t("volumeSize", s.size) + t("description", s.desc == null ? "" : s.desc)
                + t("encrypted", false) + tags(s);
    }

    static String state(String s) { return "<instanceState>" + t("code", CODES.get(s)) + t("name", s) + "</instanceState>"; }

    static <T extends R> T get(Class<T> c, String id, String code) {
        R r = id == null ? null : all.get(id);
        String noun = code.replaceAll("Invalid|\\.NotFound", "").replaceAll("^ID$", "resource").replaceAll("ID$", "").replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase();
        if (!c.isInstance(r)) throw new Err(id == null ? "MissingParameter" : code, id == null ? "A required parameter is missing" : "The " + noun + " '" + id + "' does not exist");
        return c.cast(r);
    }

    /** All resources of a kind, or the ones named (each must exist). */
    static <T extends R> Stream<T> of(Class<T> c, List<String> ids, String code) {
        return ids.isEmpty() ? every(c) : ids.stream().map(id -> get(c, id, code));
    }

    static <T extends R> Stream<T> every(Class<T> c) { return all.values().stream().filter(c::isInstance).map(c::cast); }

    static List<String> list(String prefix) {
        List<String> l = new ArrayList<>();
        for (int n = 1; p.containsKey(prefix + n); n++) l.add(p.get(prefix + n));
        return l;
    }

    static String q(String k) { return p.get(k); }

    static List<String> one(String k) { return q(k) == null ? List.of() : List.of(q(k)); }

    static boolean has(String prefix) { return p.keySet().stream().anyMatch(k -> k.startsWith(prefix)); }

    static String ok() { return "<return>true</return>"; }

    static String now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(); }

    static String tags(R r) {
        return r.tags.isEmpty() ? "" : set("tagSet", r.tags.entrySet().stream(), e -> t("key", e.getKey()) + t("value", e.getValue()));
    }

    static <T> String set(String name, Stream<T> items, java.util.function.Function<T, String> f) {
        return "<" + name + ">" + items.map(i -> "<item>" + f.apply(i) + "</item>").collect(Collectors.joining()) + "</" + name + ">";
    }

    static String t(String n, Object v) { return v == null ? "" : "<" + n + ">" + esc(String.valueOf(v)) + "</" + n + ">"; }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
