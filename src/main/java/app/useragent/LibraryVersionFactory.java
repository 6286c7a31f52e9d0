/*
 * Creates a LibraryVersion component for one library. The name is fixed at construction, while the
 * version string is computed on each create call by running the VersionExtractor on the Context
 * taken from the ComponentContainer. This lets the version come from runtime app data rather than
 * a constant.
 */
package app.useragent;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.platforminfo.LibraryVersion;
import com.google.firebase.platforminfo.LibraryVersionComponent;

public final class LibraryVersionFactory implements ComponentFactory {
    public final String libraryName;
    public final LibraryVersionComponent.VersionExtractor versionExtractor;

    @Override
    public final Object create(ComponentContainer container) {
        // Extraction happens when the container creates the component, not when the factory is
        // built; the container must be able to supply a Context.
        return LibraryVersion.create(this.libraryName, this.versionExtractor.extract((Context) container.get(Context.class)));
    }

    public LibraryVersionFactory(String libraryName, LibraryVersionComponent.VersionExtractor versionExtractor) {
        this.libraryName = libraryName;
        this.versionExtractor = versionExtractor;
    }
}
