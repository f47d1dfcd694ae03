// Stand-in for ExoPlayer 2.10's DefaultTrackSelector: takes the parameters (disabled renderers, selection overrides) the app sets; the stand-in player plays no track differently.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public class DefaultTrackSelector extends MappingTrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }

    public ParametersBuilder buildUponParameters() {
        return new ParametersBuilder();
    }

    public void setParameters(ParametersBuilder parametersBuilder) {
    }

    public static final class ParametersBuilder {
        private ParametersBuilder() {
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            return this;
        }
    }

    public static final class SelectionOverride {
        public SelectionOverride(int groupIndex, int... tracks) {
        }
    }
}
