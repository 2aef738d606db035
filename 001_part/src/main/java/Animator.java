/** The type of Entity.animator; nothing uses its members. */
public class Animator {
}
