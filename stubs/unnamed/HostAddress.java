// Stand-in for an okhttp internal type that ProtocolInternal names and okhttp 3.14.9 has not in
// this shape: the plainest class, so that ProtocolInternal compiles (it has no caller).
package unnamed;

public final class HostAddress {
}
