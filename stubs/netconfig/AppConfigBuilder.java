package netconfig;

/** Stand-in for the network-config library's builder of AppConfig. */
public class AppConfigBuilder {
    public static class Builder {
        private boolean enabled;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public AppConfig build() {
            return new AppConfig(enabled);
        }
    }
}
