package mivaLix.rasoulallah.net;

import androidx.core.content.FileProvider;

/**
 * No body of its own. It behaves exactly like FileProvider under this class name.
 */
public class GenericFileProvider extends FileProvider {
}
