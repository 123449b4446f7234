package stub;

/** SKELETON: the endpoints of one area of the app; to be written in full. */
final class HrEndpoints {
    private HrEndpoints() {
    }

    static void register() {
    }
}
