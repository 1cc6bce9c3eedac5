/*
 * Builds its text by giving a 64-character StringBuilder to d.a_2.a, then appending " id=", the id
 * and a closing brace.
 */
package model;

public abstract class IdentifiedEntity {

        int id;
        
        @Override
        public String toString() {
                final StringBuilder sb = new StringBuilder(64);
                    d.a_2.a(this, sb);
                        sb.append(" id=");
                            sb.append(this.id);
                                sb.append("}");
                                    return sb.toString();
                }
}
