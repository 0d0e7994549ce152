package mivaLix.rasoulallah.net;

import q.FileProviderBase;

/**
 * No body of its own. It behaves exactly like FileProviderBase under this class name.
 */
public class GenericFileProvider extends FileProviderBase {
}
