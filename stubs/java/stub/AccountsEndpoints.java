package stub;

/** SKELETON: the endpoints of one area of the app; to be written in full. */
final class AccountsEndpoints {
    private AccountsEndpoints() {
    }

    static void register() {
    }
}
