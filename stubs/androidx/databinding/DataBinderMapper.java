// Stand-in for the data-binding runtime (androidx.databinding), which no registry here serves: only what
// the generated DataBinderMapperImpl needs.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

/**
 * Unlike androidx, declares no abstract getDataBinder or getLayoutId.
 */
public abstract class DataBinderMapper {
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
