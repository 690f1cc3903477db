package mx.com.telvinix.pragaintegration.utilities;

/**
 * Shared marker of the SDK classes (payload builder, HTTP task, reader); it declares no members.
 */
public interface Constants {
}
