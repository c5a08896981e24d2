package SyroRel;

/*
* 
* Класс Ray нужен для получения информации о предмете или точке в пространстве
* 
*/
public final class Ray {

    boolean hit;
    int distance;
    Vector3D hitPoint;
    Vector3D start;
    Vector3D end;
    public Mesh hitMesh;
    public int priority;
    public String label;
    int objectIndex;

    public Ray() {
        hitPoint = new Vector3D();
        start = new Vector3D();
        end = new Vector3D();
        hit = false;
        reset();
    }

    public final boolean isHit()
    {
        return hit;
    }

    public final int getDistance()
    {
        return distance;
    }

    public final Vector3D getHitPoint()
    {
        return hitPoint;
    }

    /**
     * MAX_VALUE makes any measured distance smaller. hitPoint, start, end, priority and label are
     * kept.
     */
    public final void reset()
    {
        hitMesh = null;
        hit = false;
        distance = Integer.MAX_VALUE;
    }

    public final Vector3D getStart()
    {
        return start;
    }

    public final Vector3D getEnd()
    {
        return end;
    }

    public void setPriority(int p)
    {
        priority = p;
    }

    public int getPriority()
    {
        return priority;
    }

    /**
     * Index in hitMesh.getObjects() of the polygon hit.
     */
    public void setObjectIndex(int index)
    {
        objectIndex = index;
    }

    /**
     * Normal of the polygon hit, length 4096.
     */
    public Vector3D getHitNormal()
    {
        RenderObject object = hitMesh.getObjects()[objectIndex];
        return new Vector3D(object.normalX, object.normalY, object.normalZ);
    }

    /**
     * The segment from start to the hit point, relative to start as end is.
     */
    public Vector3D getHitVector()
    {
        return new Vector3D(hitPoint.x - start.x, hitPoint.y - start.y, hitPoint.z - start.z);
    }

    /**
 * Освобождает ресурсы и сбрасывает объект
 */
    public void dispose() {
        // Afterwards getHitPoint, getStart and getEnd return null. reset still works because it
        // leaves these vectors alone.
        hitMesh = null;
    hitPoint = null;
    start = null;
    end = null;
    reset();
    }

}
